/*
 * Dialog button listener that cancels the wrapped PermissionRequest on any click, whichever dialog
 * or button fires it.
 */
package com.dalsavia.ui.activity

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest


class PermissionDenyListener(private val request: PermissionRequest) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        request.cancel()
    }
}
