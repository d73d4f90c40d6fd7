/*
 * Connects a SaveImageFragment to a PermissionsDispatcher GrantableRequest. proceed asks for
 * storage permission, cancel reports denial, and grant loads the held image URL. The fragment is
 * weakly held, so each call does nothing once it has been collected.
 */
package unnamed

import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

class SaveImagePermissionRequest(target: SaveImageFragment, private val imgUrl: String) :
    GrantableRequest {
    private val weakTarget: WeakReference<SaveImageFragment> =
        WeakReference<SaveImageFragment>(target)

    override fun proceed() {
        // 4 is the storage permission request code
        weakTarget.get()?.requestPermissions(STORAGE_PERMISSIONS, 4)
    }

    override fun cancel() {
        weakTarget.get()?.onStoragePermissionDenied()
    }

    override fun grant() {
        weakTarget.get()?.loadImage(imgUrl)
    }
}
