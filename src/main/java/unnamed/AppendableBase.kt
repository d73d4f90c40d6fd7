/*
 * Open subclass of AppendableRoot with no members of its own.
 */
package unnamed

open class AppendableBase : AppendableRoot()
