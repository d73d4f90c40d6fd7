/*
 * A Gson type token for a list of MemberLevelBean, used to parse generic JSON.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.dalsavia.bean.MemberLevelBean

class MemberLevelListType : TypeToken<List<MemberLevelBean>>()
