package unnamed

/**
 * Wraps a single account string as a typed value.
 */
class AccountHolder2(val account: String)
