/*
 * Holds one user's account data as a Kotlin data class, so equals, hashCode, toString and copy
 * cover every field; only avatar and is_pay_service can be reassigned after construction.
 */
package com.dalsavia.bean

data class UserInfoBean(var avatar: String,
                        val invitation_code: String,
                        val mobile: String,
                        val token: String,
                        val username: String,
                        val first_login: Int,
                        val pass_margin_tips: String,
                        val free_service_day: Int,
                        var is_pay_service: Int,
                        val surplus_free_service_day: Int,
                        val service_money: String,
                        val has_verified: Int
)
