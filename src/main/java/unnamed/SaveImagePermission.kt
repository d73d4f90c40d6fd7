/*
 * Adds a write-external-storage permission check in front of SaveImageFragment's image loading.
 * When the permission is already held, saveBmpWithPermissionCheck loads the image at once.
 * Otherwise it keeps a SaveImagePermissionRequest in pendingRequest, then either routes it through
 * requestStoragePermission or asks the system with request code 4. onRequestPermissionsResult must
 * receive that result: a grant resumes the pending request, and a denial picks one of two
 * callbacks.
 */
package unnamed

import android.Manifest
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * Holds one request shared by every fragment. A second check before the result arrives replaces
 * the first.
 */
private var pendingRequest: GrantableRequest? = null
private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
fun SaveImageFragment.saveBmpWithPermissionCheck(imgUrl: String) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *storagePermissions)) {
        loadImage(imgUrl)
    } else {
        pendingRequest = SaveImagePermissionRequest(this, imgUrl)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
            pendingRequest?.let {
                requestStoragePermission(it)
            }
        } else {
            // Code 4 must match the check in onRequestPermissionsResult, or the result is ignored.
            this.requestPermissions(storagePermissions, 4)
        }
    }
}

fun SaveImageFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == 4) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pendingRequest?.grant()
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                onStoragePermissionDenied()
            } else {
                onStoragePermissionNeverAsked()
            }
        }
        // The request is cleared after any outcome, so a later grant cannot resume a stale image
        // load.
        pendingRequest = null
    }
}
