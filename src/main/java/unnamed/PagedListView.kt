package unnamed

/**
 * Marker view type; it adds no methods to BaseView.
 */
interface PagedListView : BaseView
