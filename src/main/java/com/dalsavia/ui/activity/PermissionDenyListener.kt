package com.dalsavia.ui.activity

import android.content.DialogInterface

import unnamed.aq0

/**
 * Tapping Deny cancels the pending permission request.
 */
class PermissionDenyListener(private val request: aq0) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        request.cancel()
    }
}
