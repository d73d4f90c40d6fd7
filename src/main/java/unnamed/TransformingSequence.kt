/*
 * Lazily maps each source item to a new value. Each iterator call opens a fresh source iterator,
 * and the transformer runs once per next call.
 */
package unnamed

internal class TransformingSequence<T, R> constructor(private val sequence: ItemSource<T>, private val transformer: UnaryFunction<in T, R>) : ItemSource<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val source : Iterator<T> = sequence.iterator()
        override fun hasNext(): Boolean {
            return source.hasNext()
        }

        override fun next(): R {
            return transformer.apply(source.next())
        }
    }
}
