/*
 * Holds one page of charge records along with paging fields: the current and last page numbers,
 * the page size and the total count.
 */
package com.dalsavia.bean

data class ChargeHistoryBean(
    val current_page: Int,
    val `data`: List<Data>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
) {
    data class Data(
        val account: String,
        val create_time: Long,
        val credit2: String,
        val give: String,
        val id: Int,
        val mobile: String,
        val note: String,
        val out_trade_no: String,
        val pay_method: Int,
        val pay_name: String,
        val pay_time: Any,
        val realname: String,
        val status: Int,
        val thumbs: String,
        val type: Int,
        val uid: Int,
        val update_time: Int,
        val username: String
    )
}
