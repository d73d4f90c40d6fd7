package unnamed

import android.os.Bundle

/**
 * 判断该fragment是否已可见，且当前fragment实例未加载过，才触发懒加载。
 */
abstract class LazyLoadFragment : BaseToolbarFragment() {
    private var viewCreated = false
    /**
     * Reset in onDestroyView, so a recreated view triggers lazyLoad again.
     */
    private var needLoad = true

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        needLoad = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewCreated = true
        loadDataIfNeeded()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadDataIfNeeded()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadDataIfNeeded()
    }

    protected abstract fun lazyLoad()

    private fun loadDataIfNeeded() {
        // The callbacks above call this method, so the load runs once, after whichever of view
        // creation or visibility comes second. Visible means shown to the user: not hidden by a
        // fragment transaction and, inside a pager, the current page (isVisible also needs the
        // window attached, which it is not yet when the first fragment's view is created).
        if (userVisibleHint && !isHidden && viewCreated && needLoad) {
            lazyLoad()
            needLoad = false
        }
    }
}
