/*
 * Open class with no members, usable only as a base or marker.
 */
package unnamed

open class EmptyHolder
