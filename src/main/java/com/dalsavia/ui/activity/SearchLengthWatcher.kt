/*
 * Shows a short toast whenever the trimmed search text is 20 characters or longer. It does not cut
 * the text, so every further edit shows the toast again.
 */
package com.dalsavia.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.ToastUtils

/**
 * 类名称：SearchLengthWatcher <br>
 * 类描述：搜索框长度提示
 */
class SearchLengthWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val input = s!!.toString()
        if (input.trim().length >= 20) {
            ToastUtils.showShort("搜索内容限制20个字")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
