/*
 * Builds a Pair from two values as a plain function call.
 */
package unnamed

public fun <A, B> to(first: A, second: B): Pair<A, B> = Pair(first, second)
