/*
 * Holds one account string as a read-only property.
 */
package unnamed

internal class AlipayAccountInfo(val account: String)
