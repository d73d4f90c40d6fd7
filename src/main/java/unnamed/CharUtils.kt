/*
 * Adds a Char property that counts both Java whitespace and Unicode space characters.
 */
package unnamed

internal inline val Char.isWhitespace: Boolean
    get() = Character.isWhitespace(this) || Character.isSpaceChar(this)
