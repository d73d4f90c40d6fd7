/*
 * An internal open subclass of PlainBase that adds no members of its own.
 */
package unnamed

internal open class SimpleBase : PlainBase()
