package unnamed

/**
 * Open subclass of CharSequenceRoot with no members of its own.
 */
open class CharSequenceBase : CharSequenceRoot()
