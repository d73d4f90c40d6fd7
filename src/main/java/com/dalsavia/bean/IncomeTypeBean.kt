/*
 * Describes one titled type with its list of key-and-title options.
 */
package com.dalsavia.bean

data class IncomeTypeBean(
    val title: String,
    val type: Int,
    val value: List<Value>
) {
    data class Value(
        val k: String,
        val title: String
    )
}
