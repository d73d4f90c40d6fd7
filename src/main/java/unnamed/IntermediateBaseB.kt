/*
 * Adds no members over IntermediateBaseA; it stays open so IntermediateBaseC can extend it.
 */
package unnamed

open class IntermediateBaseB : IntermediateBaseA()
