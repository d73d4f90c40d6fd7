package unnamed

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The bottom sheet the screens fill with their own choices (pay way, photo or video source, share).
 */
class PayWayDialog(context: Context) : BottomSheetDialog(context)
