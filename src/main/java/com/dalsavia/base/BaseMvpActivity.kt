/*
 * Ties one presenter to a screen's lifetime: it is built after the base onCreate and detached in
 * onDestroy once the base teardown has run.
 */
package com.dalsavia.base

import android.os.Bundle
import unnamed.BasePresenter
import unnamed.ContextProvider

/**
 * An activity with a presenter, created and attached to this screen in onCreate.
 */
abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity() {
    lateinit var mPresenter: P

    val presenter: P
        get() = mPresenter

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mPresenter is lateinit, so reading it or presenter before this assignment throws.
        mPresenter = createPresenter()
        attachView(this)
    }

    fun attachView(view: ContextProvider) {
        @Suppress("UNCHECKED_CAST")
        (mPresenter as BasePresenter<ContextProvider>).attachView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
