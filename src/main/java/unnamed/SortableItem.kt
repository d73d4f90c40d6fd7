/*
 * Marker interface whose type parameter must be comparable to itself; it declares no members.
 */
package unnamed

interface SortableItem<T: Comparable<T>>
