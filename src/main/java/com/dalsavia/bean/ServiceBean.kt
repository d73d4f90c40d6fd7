/*
 * Holds three non-null contact strings: qq, qrcode and wechat.
 */
package com.dalsavia.bean

data class ServiceBean(
    val qq: String,
    val qrcode: String,
    val wechat: String
)
