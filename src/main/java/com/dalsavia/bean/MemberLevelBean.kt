/*
 * Holds one member level as an immutable data class with six required, non-null fields.
 */
package com.dalsavia.bean

data class MemberLevelBean(
        val credit: Int,
        val desc: String,
        val id: Int,
        val level: Int,
        val name: String,
        val icon: String,
)
