/*
 * Declares an empty open base class for subclasses in this module.
 */
package unnamed

internal open class ArrayUtilsBase {
}
