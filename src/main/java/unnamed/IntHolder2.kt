package unnamed

/**
 * Holds an immutable Int value.
 */
class IntHolder2(val value: Int)
