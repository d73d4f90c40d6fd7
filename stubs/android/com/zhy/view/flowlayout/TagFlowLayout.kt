// Stand-in for com.zhy.view.flowlayout.TagFlowLayout (hongyang's FlowLayout), not served by any registry:
// only the members this app calls, written from its callers. Setting the adapter replaces every tag view;
// a tap on a tag reports its position to the OnTagClickListener.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {

    fun interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            @Suppress("UNCHECKED_CAST")
            val tagAdapter = value as TagAdapter<Any?>? ?: return
            for (position in 0 until tagAdapter.count) {
                val tagView = tagAdapter.getView(this, position, tagAdapter.getItem(position))
                // The library passes its TagView wrapper, while this stub passes the bare tag
                // view.
                tagView.setOnClickListener { v -> onTagClickListener?.onTagClick(v, position, this) }
                addView(tagView)
            }
        }

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        onTagClickListener = listener
    }
}
