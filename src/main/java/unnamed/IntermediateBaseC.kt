/*
 * Adds no members over IntermediateBaseB and stays open for further subclasses.
 */
package unnamed

open class IntermediateBaseC : IntermediateBaseB()
