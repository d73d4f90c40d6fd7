/*
 * Marker interface that adds nothing to LoadMoreListView and gives list screens their own type.
 */
package unnamed

interface ListContentView : LoadMoreListView
