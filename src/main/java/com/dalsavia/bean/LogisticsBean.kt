/*
 * Pairs an id with a name; data class gives value equality.
 */
package com.dalsavia.bean

data class LogisticsBean(
    val id: Int,
    val name: String,
)
