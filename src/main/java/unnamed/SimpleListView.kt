package unnamed

/**
 * A list view that adds nothing beyond LoadMoreListView.
 */
interface SimpleListView : LoadMoreListView {
}
