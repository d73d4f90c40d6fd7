/*
 * Exposes Collections.singletonList to Java callers as a static method, returning an immutable
 * one-element list.
 */
package unnamed

import java.util.Collections

object ListUtils {

    @JvmStatic
    fun<T> singletonList(element: T): List<T>{
        return Collections.singletonList(element)
    }

}
