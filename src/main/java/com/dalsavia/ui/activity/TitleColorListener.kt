/*
 * Recolors a pager tab's title between two fixed colors when the tab is selected or deselected.
 * The scroll callbacks in between leave the color alone, so the color switches at once instead of
 * fading.
 */
package com.dalsavia.ui.activity

import android.graphics.Color
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class TitleColorListener(val titleView: TextView) : CommonPagerTitleView.OnPagerTitleChangeListener {
    override fun onDeselected(index: Int, totalCount: Int) {
        titleView.setTextColor(Color.parseColor("#5F646E"))
    }

    override fun onLeave(index: Int, totalCount: Int, fraction: Float, leftToRight: Boolean) {

    }

    override fun onEnter(index: Int, totalCount: Int, fraction: Float, leftToRight: Boolean) {
    }

    override fun onSelected(index: Int, totalCount: Int) {
        titleView.setTextColor(Color.parseColor("#FF5000"))
    }
}
