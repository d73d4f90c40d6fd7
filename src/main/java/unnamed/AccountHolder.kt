package unnamed

/**
 * Holds one account string.
 */
internal class AccountHolder(val account: String)
