/*
 * Captures the generic List<MemberBannerBean?> type so Gson can deserialize banner lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.dalsavia.bean.MemberBannerBean

class MemberBannerListType : TypeToken<List<MemberBannerBean?>?>()
