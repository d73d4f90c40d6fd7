/*
 * Immutable pairing of an integer code with a name string.
 */
package unnamed

internal class NamedCode(val code: Int, val name: String)
