package unnamed

import android.os.Bundle
import android.view.View

/**
 * A lazily loading fragment with a presenter, created and attached when the view is created.
 */
abstract class BaseMvpFragment<P : BasePresenter<*>> : LazyLoadFragment() {
    lateinit var presenter: P

    abstract fun createPresenter(): P

    open fun initView() {}

    open fun initialize() {}

    /** The first load when the page becomes visible. */
    open fun refreshData() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is created and attached before super.onViewCreated, so anything the base
        // class runs from there already finds it.
        presenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<ContextProvider>).attachView(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initData() {
        initView()
        initialize()
    }

    override fun lazyLoad() {
        refreshData()
    }

    fun initTitleBar(view: View) {
        setStatusBarPadding(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached after super.onDestroyView; responses that arrive later find no view.
        presenter.detachView()
    }
}
