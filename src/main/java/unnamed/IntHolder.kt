package unnamed

/**
 * Wraps a single immutable Int value.
 */
class IntHolder(val value: Int)
