/*
 * Holds a member's alipay, wxpay and bank account and real-name fields, plus mobile and wangwang,
 * with an Int is_bind flag for each.
 */
package com.dalsavia.bean

/**
 * The account and name fields are var and can be edited after construction, while the is_bind
 * flags are val and stay fixed.
 */
data class MemberOauthBean(
    var alipay_account: String,
    var alipay_realname: String,
    val is_bind_alipay: Int,
    val is_bind_mobile: Int,
    val is_bind_wxpay: Int,
    var mobile: String,
    var wangwang: String,
    var wxpay_account: String,
    var wxpay_realname: String,
    var bank_account: String,
    var bank_realname: String,
    var bank_name: String,
    val is_bind_bank: Int
)
