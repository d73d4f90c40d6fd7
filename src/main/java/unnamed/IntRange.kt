/*
 * A closed Int range from first to last that is empty whenever first is greater than last.
 */
package unnamed

internal class IntRange(val first: Int, val last: Int) : ClosedRange<Int> {



    override val start: Int get() = first
    override val endInclusive: Int get() = last


    /**
     * Any two empty ranges are equal, whatever their bounds.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (this.isEmpty() && other.isEmpty() ||
                this.first == other.first && this.last == other.last)

    /**
     * Empty ranges share the hash -1, which matches equals; 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */

        val EMPTY: IntRange = IntRange(1, 0)
    }
}
