/*
 * Immutable data classes hold one main-screen response, with each list's element type nested
 * inside MainInfoBean.
 */
package com.dalsavia.bean

/**
 * Data-class equality covers all five properties, comparing the nested lists element by element.
 */
data class MainInfoBean(
        val banner: List<Banner>,
        val notice: List<Notice>,
        val task: List<Task>,
        val task_category: List<Category>,
        val main_config:MainConfig

) {
    /**
     * Has the same eleven fields as MemberBannerBean, but is a separate type.
     */
    data class Banner(
            val create_time: Int,
            val id: Int,
            val is_display: Int,
            val order_by: Int,
            val redirect_target: String,
            val redirect_way: Int,
            val thumb: String,
            val title: String,
            val type: Int,
            val update_time: Int,
            val url: String
    )

    data class Notice(
            val id: Int,
            val title: String
    )

    /**
     * unit_price is a String while the counts are Int, so arithmetic on it needs parsing first.
     */
    data class Task(
            val check_period: Int,
            val finish_num: Int,
            val id: Int,
            val join_num: Int,
            val tag: String,
            val thumb: String,
            val ticket_num: Int,
            val title: String,
            val unit_price: String,
            val waitverify_num: Int,
            val refuse_num:Int
    )

    data class Category(
        val id: Int,
        val thumb: String,
        val title: String
    )

}
