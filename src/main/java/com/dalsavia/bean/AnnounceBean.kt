/*
 * Holds one page of announcement titles along with its paging counters.
 */
package com.dalsavia.bean

data class AnnounceBean(
    val current_page: Int,
    val data: List<Data>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
) {
    data class Data(
        val id: Int,
        val title: String
    )
}
