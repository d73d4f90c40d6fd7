/*
 * Returns the child at index and throws IndexOutOfBoundsException instead of returning null.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

internal fun ViewGroup.getChildOrThrow(index: Int): View =
        getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
