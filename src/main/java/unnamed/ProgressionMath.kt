/*
 * Integer helpers for finding where a stepped range ends.
 */
package unnamed

/**
 * Gives a non-negative remainder for a positive divisor: mod(-7, 3) computes -1 + 3 = 2.
 */
fun mod(value: Int, divisor: Int): Int {
    val remainder = value % divisor
    return if (remainder < 0) {
        remainder + divisor
    } else {
        remainder
    }
}

// Last value reached when stepping from start towards end by step.
fun progressionLastElement(start: Int, end: Int, step: Int): Int {
    // Example with start 0, end 10, step 3: differenceModulo(10, 0, 3) is 1, so the last element
    // is 9.
    if (step > 0) {
        return if (start >= end) {
            end
        } else {
            end - differenceModulo(end, start, step)
        }
    }
    if (step < 0) {
        return if (start <= end) {
            end
        } else {
            end + differenceModulo(start, end, -step)
        }
    }
    throw IllegalArgumentException("Step is zero.")
}

fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}
