/*
 * Defines an open NullPointerException subtype without a message that other exceptions can extend.
 */
package unnamed

open class NonNullException : java.lang.NullPointerException()
