/*
 * Open class that adds nothing to IntermediateRoot and can be subclassed.
 */
package unnamed

open class IntermediateBaseA : IntermediateRoot()
