package unnamed

/**
 * Empty root of the IntermediateBase chain.
 */
open class IntermediateRoot
