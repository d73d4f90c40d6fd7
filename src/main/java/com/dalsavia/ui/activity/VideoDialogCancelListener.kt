/*
 * Click listener that dismisses its PayWayDialog, used by the video picker's cancel button.
 */
package com.dalsavia.ui.activity

import android.view.View

import unnamed.PayWayDialog

class VideoDialogCancelListener(private val dialog: PayWayDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
