/*
 * Wraps ChargeMoneyAct's saveBmp in a write-storage permission check, following the same flow as
 * the camera check. If the permission is granted, saveBmp runs directly. On the rationale path the
 * activity receives a ChargeMoneyPermissionRequest; otherwise the system prompt is raised. Results
 * come back through onRequestPermissionsResult.
 */
package unnamed

import android.Manifest
import com.dalsavia.ui.activity.ChargeMoneyAct
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Request code that routes the prompt result to the storage branch below; any other code is
 * ignored.
 */
internal const val REQUEST_STORAGE = 0

internal fun ChargeMoneyAct.saveBmpWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *STORAGE_PERMISSIONS)) {
        saveBmp()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
            showRationaleForStorage(ChargeMoneyPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE)
        }
    }
}

internal fun ChargeMoneyAct.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STORAGE -> {

            if (PermissionUtils.verifyPermissions(*grantResults)) {
                saveBmp()
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
                    // If the rationale can still be shown, this was a plain denial; otherwise the
                    // user has blocked further prompts.
                    onStorageDenied()
                } else {
                    onStorageNeverAskAgain()
                }
            }
        }
        else -> {

        }
    }
}
