/*
 * Builder gathers a title, a message and a listener; build turns them into one AlertDialog with
 * cancel and confirm buttons, and show displays it.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A yes/no question; confirming reports 1 to the listener, cancelling just closes it.
 */
class ConfirmDialog private constructor(private val dialog: AlertDialog) {

    class Builder(private val context: Context) {
        /**
         * The null default leaves the dialog without a title, and the message defaults to empty.
         */
        private var title: String? = null
        private var message = ""
        private var listener: DataLoader? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setListener(listener: DataLoader): Builder {
            this.listener = listener
            return this
        }

        fun build(): ConfirmDialog = ConfirmDialog(
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ -> listener?.loadData(1) }
                .create()
        )
    }

    fun show() = dialog.show()
}
