/*
 * Generic response wrapper: code defaults to 0, while msg and data stay null until set.
 */
package com.dalsavia.bean

public class ResultInfo<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
