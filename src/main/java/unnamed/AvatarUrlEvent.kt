/*
 * Wraps a single URL string in an immutable holder class.
 */
package unnamed

class AvatarUrlEvent(val url: String)
