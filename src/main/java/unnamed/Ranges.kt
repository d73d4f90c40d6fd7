package unnamed

/**** PROGRESSIONS AND RANGES ****/
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An inverted range is rejected before clamping, e.g. 5.coerceIn(3, 1) throws.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression from this value down to [other] with the step -1.
 */
public infix fun Int.downTo(other: Int): IntProgression {
    // Both ends are included, and 1 downTo 3 is empty.
    return IntProgression.fromClosedRange(this, other, -1)
}

/**
 * Returns a range from this value up to but excluding [other].
 * An empty range is returned when [other] is Int.MIN_VALUE.
 */
internal fun Int.until(other: Int): IntRange {
    // other - 1 would overflow for Int.MIN_VALUE, so that case returns the empty range instead.
    return if (other <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, other - 1)
}

/**
 * Clamps from below only, so 3.coerceAtLeast(5) is 5.
 */
public fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

/**
 * Clamps from above only, so 7.coerceAtMost(5) is 5.
 */
public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}
