package unnamed

/**
 * A view contract for the task list of one category, with nothing beyond the load-more list.
 */
interface TaskListView : LoadMoreListView {

}
