package unnamed

import android.app.Application
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

/**
 * App-wide UI defaults: toasts show centred, as the screens ask for before each toast.
 */
object AppInit {
    fun init(app: Application) {
        // This changes the shared default maker, so every later default toast is centred.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    }
}
