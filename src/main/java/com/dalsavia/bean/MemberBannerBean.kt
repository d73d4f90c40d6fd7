package com.dalsavia.bean

/**
 * 广告轮播图
 */
data class MemberBannerBean(
        val create_time: Int,
        val id: Int,
        val is_display: Int,
        val order_by: Int,
        val thumb: String,
        val title: String,
        val type: Int,
        val update_time: Int,
        val url: String,
        val redirect_way: Int,
        val redirect_target: String)
