/*
 * Holds one page of income records, with paging counters beside the list of entries.
 */
package com.dalsavia.bean

data class IncomeBean(
    val current_page: Int,
    val data: List<Data>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
) {
    /**
     * One entry in the page's data list.
     */
    data class Data(
        val add: Int,
        val create_time: Int,
        val fee: Double,
        val id: Int,
        val num: String,
        val remark: String,
        val title: String,
        val type: String,
        val uid: Int
    )
}
