/*
 * Holds one poster entry: id, thumb, title and url, all non-null.
 */
package com.dalsavia.bean

data class PosterBean(
        val id: Int,
        val thumb: String,
        val title: String,
        val url: String
)
