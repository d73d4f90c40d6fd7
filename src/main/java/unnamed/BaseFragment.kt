package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the bottom-sheet dialog fragments.
 */
open class BaseFragment : BottomSheetDialogFragment()
