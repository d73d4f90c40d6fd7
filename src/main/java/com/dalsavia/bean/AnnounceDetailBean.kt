/*
 * Holds one announcement's full record, including detail text, as immutable values.
 */
package com.dalsavia.bean

data class AnnounceDetailBean(
    val create_time: Int,
    val detail: String,
    val id: Int,
    val is_display: Int,
    val order_by: Int,
    val title: String,
    val update_time: Int
)
