package unnamed

/**
 * Holds only the account string.
 */
class AccountInfo(
    val account: String
)
