/*
 * Single-argument function interface whose result type is also exposed through ResultMarker.
 */
package unnamed

interface UnaryFunction<T, R> : ResultMarker<R> {
    fun apply(value: T): R
}
