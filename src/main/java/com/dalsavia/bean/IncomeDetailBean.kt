/*
 * Holds a balance, withdrawal fee and minimum as strings, plus payout methods.
 */
package com.dalsavia.bean

import java.io.Serializable

data class IncomeDetailBean(
    val credit2: String,
    val method: List<Method>,
    val withdraw_fee: String,
    val withdraw_min: String
) : Serializable {
    /**
     * Must stay Serializable, or serializing the outer bean fails on its method list.
     */
    data class Method(
        val alipay_account: String,
        val alipay_realname: String,
        val bank_account: String,
        val bank_name: String,
        val bank_realname: String,
        val pay_method: Int,
        val wxpay_account: String,
        val wxpay_realname: String
    ) : Serializable
}
