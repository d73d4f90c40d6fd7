/*
 * Immutable holder for a single account string, with no other data or behavior.
 */
package unnamed

class WangwangAccountInfo(
    val account: String
)
