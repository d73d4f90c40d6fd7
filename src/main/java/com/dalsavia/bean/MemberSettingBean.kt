package com.dalsavia.bean

/**
 * @描述 个人设置实体类
 **/
data class MemberSettingBean(
    val address: String,
    val is_bind_mobile: Int,
    val mobile: String,
    val qq: String,
    val role1: Int,
    val provinceid: String,
    val cityid: String,
    val areaid: String,
    val region: String,
    val sample_realname: String
)
