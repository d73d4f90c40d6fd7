/*
 * An open subclass of EmptyHolder with no members of its own.
 */
package unnamed

open class PlainBase : EmptyHolder()
