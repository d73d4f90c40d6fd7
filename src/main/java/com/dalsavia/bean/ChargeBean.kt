/*
 * Holds a list of amount and give string pairs and a list of payment entries, each a nested data
 * class.
 */
package com.dalsavia.bean

data class ChargeBean(
    val pay_amount: List<PayAmount>,
    val paymemt: List<Paymemt>
) {
    data class PayAmount(
        val amount: String,
        val give: String
    )

    data class Paymemt(
        val id: Int,
        val account: String,
        val name: String,
        val payee: String,
        var qr_code: String,
        val remark: String,
        val display_mode: Int
    )
}
