package unnamed

/**
 * Empty root of the AppendableBase chain.
 */
open class AppendableRoot
