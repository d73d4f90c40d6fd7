/*
 * Update fields are var and can change; api_version and file_domain stay fixed.
 */
package com.dalsavia.bean

data class MainConfig(
    var android_content: String,
    var android_url: String,
    var must_update: Boolean,
    val api_version: String,
    val file_domain: String
)
