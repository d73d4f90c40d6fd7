/*
 * Holds path and url as two separate string lists; the type does not tie their lengths together.
 */
package com.dalsavia.bean

data class UploadBean(
    val path: List<String>,
    val url: List<String>
)
