/*
 * Captures the generic type List<String> so Gson can deserialize into it despite type erasure.
 */
package unnamed

import com.google.gson.reflect.TypeToken

internal class HotListTypeToken : TypeToken<List<String>>()
