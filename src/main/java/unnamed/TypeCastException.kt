/*
 * Open ClassCastException subclass that requires a message and adds nothing else.
 */
package unnamed

open class TypeCastException(msg: String) : ClassCastException(msg)
