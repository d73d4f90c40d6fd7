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

    protected abstract fun lazyLoad()

    private fun loadDataIfNeeded() {
        // Both callbacks call this method, so the load runs once, after whichever of view creation
        // or visibility comes second.
        if (isVisible && viewCreated && needLoad) {
            lazyLoad()
            needLoad = false
        }
    }
}
