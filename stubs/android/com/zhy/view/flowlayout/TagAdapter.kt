// Stand-in for com.zhy.view.flowlayout.TagAdapter (hongyang's FlowLayout), not served by any registry:
// only the members this app calls, written from its callers.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {

    val count: Int
        get() = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View
}
