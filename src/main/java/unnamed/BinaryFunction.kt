/*
 * A two-argument function type whose result type is tagged through ResultMarker.
 */
package unnamed

interface BinaryFunction<T, U, R> : ResultMarker<R> {
    fun apply(value1: T, value2: U): R
}
