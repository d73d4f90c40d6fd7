/*
 * Carries one page of sample records together with its paging counters.
 */
package com.dalsavia.bean

data class BackSampleBean(
    val current_page: Int,
    val data: List<Data>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
) {
    /**
     * Each record keeps both status and sample_status, and holds unit_price as a String.
     */
    data class Data(
        val audit_time: Int,
        val detail: String,
        val end_time: Int,
        val id: Int,
        val sample_status: Int,
        val status: Int,
        val unit_price: String,
        val title: String
    )
}
