/*
 * Holds one member's profile as a mutable data class whose equals, hashCode and copy cover all
 * nineteen constructor fields, none of them nullable or defaulted.
 */
package com.dalsavia.bean

data class MemberInfoBean(
    var avatar: String,
    var create_time: Int,
    var credit1: String,
    var first_login: Int,
    var has_verified: Int,
    var invitation_code: String,
    var is_check: Int,
    var is_complete_task: Int,
    var is_del: Int,
    var is_pay_service: Int,
    var level: Int,
    var mobile: String,
    var password: String,
    var role: String,
    var salt: String,
    var task_count: TaskCount,
    var uid: Int,
    var username: String,
    var wail_complete_task: Int
) {
    /**
     * Nested per-status task counts; like the outer class, every field here is a mutable non-null
     * Int.
     */
    data class TaskCount(
        var all: Int,
        var passed_check: Int,
        var refuse_check: Int,
        var waiting_check: Int,
        var waiting_complete: Int
    )
}
