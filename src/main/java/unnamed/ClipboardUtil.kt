/*
 * Reads and writes clipboard text through ClipboardUtils; text turns a missing clip into "", and
 * hasText tests for that.
 */
package unnamed

import com.blankj.utilcode.util.ClipboardUtils

/**
 * The system clipboard's plain text.
 */
class ClipboardUtil private constructor() {

    fun hasText(): Boolean = text.isNotEmpty()

    val text: String
        get() = ClipboardUtils.getText()?.toString() ?: ""

    fun copy(label: String, text: String) {
        ClipboardUtils.copyText(label, text)
    }

    companion object {
        private val instance = ClipboardUtil()

        fun getInstance(): ClipboardUtil = instance
    }
}
