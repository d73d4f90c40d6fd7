/*
 * RuntimeException subclass offering only the no-argument and message constructors.
 */
package unnamed

/**
 * Kotlin中的运行时异常
 */
class KotlinRuntimeException : RuntimeException {
    constructor() : super()
    constructor(msg: String) : super(msg)
}
