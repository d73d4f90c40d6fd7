/*
 * Carries one page of history records together with its paging counters.
 */
package com.dalsavia.bean

data class ApplyHistoryBean(
    val current_page: Int,
    val data: List<Data>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)  {
    /**
     * Unlike the other beans, create_time here is a Long rather than an Int.
     */
    data class Data(
        val credit2: String,
        val id: Int,
        val status: Int,
        val withdraw_name: String,
        val create_time: Long,
        val account : String
    )
}
