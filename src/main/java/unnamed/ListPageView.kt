/*
 * Empty extension of LoadMoreListView, used as a separate type for paged screens.
 */
package unnamed

interface ListPageView : LoadMoreListView
