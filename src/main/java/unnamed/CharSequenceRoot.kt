package unnamed

/**
 * Empty root of the CharSequenceBase chain.
 */
open class CharSequenceRoot
