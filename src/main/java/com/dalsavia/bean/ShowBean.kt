/*
 * Holds one page of MainInfoBean.Task items with paging counters; data is mutable, so items can be
 * added in place.
 */
package com.dalsavia.bean

data class ShowBean(
        val current_page: Int,
        val data:MutableList<MainInfoBean.Task>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
)
