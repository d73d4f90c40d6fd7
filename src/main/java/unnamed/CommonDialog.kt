/*
 * Builder collects a day count in type and an optional listener; build wraps a new AlertDialog
 * whose message shows that count.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The first-login tip: tells how many days of free service the new account has; OK reports 1.
 */
class CommonDialog private constructor(private val dialog: AlertDialog) {

    class Builder(private val context: Context) {
        private var type = 0
        private var listener: DataLoader? = null

        fun setType(type: Int): Builder {
            this.type = type
            return this
        }

        fun setListener(listener: DataLoader): Builder {
            this.listener = listener
            return this
        }

        /**
         * With no listener, OK only closes the dialog, and the default type of 0 shows zero days.
         */
        fun build(): CommonDialog = CommonDialog(
            AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("新用户可免费使用服务${type}天")
                .setPositiveButton("知道了") { _, _ -> listener?.loadData(1) }
                .create()
        )
    }

    fun show() = dialog.show()
}
