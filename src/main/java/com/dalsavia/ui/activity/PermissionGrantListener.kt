package com.dalsavia.ui.activity

import android.content.DialogInterface

import unnamed.aq0

/**
 * Tapping Allow continues the pending permission request.
 */
class PermissionGrantListener(private val request: aq0) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        request.a()
    }
}
