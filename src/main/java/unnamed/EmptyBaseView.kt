/*
 * Adds no members; it only extends LoadMoreListView under another name.
 */
package unnamed

interface EmptyBaseView : LoadMoreListView
