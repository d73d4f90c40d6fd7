/*
 * Iterates an Int progression from first toward last by step. It counts upward when step is
 * positive and downward otherwise.
 */
package unnamed

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
        private val finalElement = last
        /**
         * The progression is empty when the start lies past last in the step's direction; for
         * example, first 5, last 1, step 1 yields nothing.
         */
        private var hasNext: Boolean = if (step > 0) first <= last else first >= last
        /**
         * When the progression is empty, next is set to finalElement so that the first nextInt
         * call throws.
         */
        private var next = if (hasNext) first else finalElement

        override fun hasNext(): Boolean = hasNext

        /**
         * Returns the next Int in the sequence.
         *
         * @throws NoSuchElementException if there are no more elements.
         */
        override fun nextInt(): Int {
            val value = next
            // Returning last ends the iteration: 1..3 with step 1 yields 1, 2, 3, and then hasNext
            // becomes false.
            if (value == finalElement) {
                if (!hasNext) throw kotlin.NoSuchElementException()
                hasNext = false
            } else {
                next += step
            }
            return value
        }
}
