/*
 * A flat, unpaged value in which invite_rebate is a String, not a number.
 */
package com.dalsavia.bean

data class BrokerBean (
    val mobile: String,
    val invite_total: Int,  //邀请用户的数量
    val invite_rebate: String,  //收益---用户邀请的返利
    val avatar: String
)
