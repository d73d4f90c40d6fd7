package unnamed

/**
 * Returns a [List] that wraps the original array.
 */
public fun <T> Array<T>.asList(): List<T> {
    // The returned list is backed by the array, so changes to the array show through the list.
    return java.util.Arrays.asList(*this)
}
