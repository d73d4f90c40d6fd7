/*
 * Holds one page of a paged task list: page counters and a total wrap a list of Data records, each
 * carrying task text, price, contact fields and integer status codes.
 */
package com.dalsavia.bean

data class OrderBean(
        val current_page: Int,
        val `data`: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
) {
    /**
     * create_time and end_time are Int while final_completion_time is a String, and status and
     * sample_send_way are raw integer codes.
     */
    data class Data(
            val create_time: Int,
            val detail: String,
            val end_time: Int,
            val status: Int,
            val task_id: Int,
            val unit_price: String,
            val title: String,
            val address: String,
            val contact: String,
            val mobile: String,
            val final_completion_time: String,
            val sample_send_way: Int
    )
}
