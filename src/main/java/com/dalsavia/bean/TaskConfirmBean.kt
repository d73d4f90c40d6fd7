/*
 * Holds fee and margin as strings; limit_level is typed Any, so readers must check its runtime
 * type.
 */
package com.dalsavia.bean

data class TaskConfirmBean(
    val fee: String,
    val limit_level: Any,
    val margin: String
)
