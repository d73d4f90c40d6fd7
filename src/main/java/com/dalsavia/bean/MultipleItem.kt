package com.dalsavia.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One tile of the show upload grid. Types: 1 add-photo tile, 2 add-video tile, 3 a picture or video (url when
 * uploaded, path when picked locally, cover = a video's thumbnail).
 */
class MultipleItem(private val type: Int) : MultiItemEntity {
    var url = ""
    var path = ""
    var cover = ""

    /**
     * The adapter picks each tile's layout from this value, which is fixed when the item is built.
     */
    override fun getItemType(): Int = type
}
