/*
 * Holds one page of id-title Data entries plus paging counts.
 */
package com.dalsavia.bean

data class HelpListBean(val current_page: Int, val data: List<Data>, val last_page: Int,
                        val per_page: Int, val total: Int) {

    data class Data(val id: Int, val title: String)
}
