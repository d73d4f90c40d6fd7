/*
 * Holds the full detail of one sample task as an immutable value, covering pricing, timing,
 * counts, shipping and contact, with no behaviour beyond the equals, copy and toString a data
 * class generates.
 */
package com.dalsavia.bean

/**
 * Every parameter lacks a default, so each construction must pass all of them and adding a field
 * breaks existing calls. Only back_express_id may be null, while the Any-typed fields accept any
 * non-null value and need a type check before use. Money fields such as fee, margin and unit_price
 * are Strings that must be parsed before arithmetic. The is_ flags are Ints, not Booleans.
 */
data class SampleDetailBean(
        val about_url: Any,
        val admin_id: Int,
        val address: String,
        val amount: String,
        val audit_remarks: String,
        val back_express_id: Int?,
        val back_express_name: String,
        val back_express_number: String,
        val category_id: Int,
        val check_period: Int,
        val check_period_time: Int,
        val check_text_content: String,
        val complete_time: Int,
        val create_time: Int,
        val detail: String, //详情
        val end_time: Int,
        val fee: String,
        val finish_num: Int,//提交的报告数量（真实）
        val give_credit1: Int,
        val give_credit2: String,
        val has_sample: Int,
        val id: Int,
        val interval_hour: Int,
        val is_chosen: Int,
        val is_complete: Int,
        val is_display: Int,
        val is_ip_restriction: Int,
        val is_limit_speed: Int,
        val is_screenshot: Int,
        val join_num: Int,//已报名数量 （虚拟）
        val limit_level: Any,
        val limit_ticket_num: Int,
        val limit_time: Int,
        val margin: String,
        val order_by: Int,
        val out_stock_flag: Int,
        val out_stock_time: Int,
        val province: Any,
        val rate: Int, //佣金虚拟值
        val remarks: String,
        val return_sample: Int,
        val sample_send_way: Int,//发货方式1=自发货，2=官方发货
        val sample_status: Int,//是否审核1=通过，0=未通过
        val send_express_id: Int,
        val send_express_name: String,
        val send_express_number: String,
        val start_time: Int,
        val tag: String,
        val task_thumbs: Any,
        val thumb: String,
        val ticket_num: Int,
        val title: String,
        val top_end_time: Int,
        val top_fee: String,
        val top_hour: Int,
        val top_time: Int,
        val type: Int,  //1=普通任务，2=公益性质
        val uid: Int,
        val unit_price: String,
        val update_time: Int,
        val waitverify_num: Int, //虚拟等待审批数量
        val contact: String,
        val mobile: String
)
