/*
 * Holds one account string in an immutable, read-only wrapper class.
 */
package unnamed

class BankAccountInfo(val account: String)
