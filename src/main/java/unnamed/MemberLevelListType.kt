package unnamed

import com.dalsavia.bean.MemberLevelBean

/**
 * Captures List<MemberLevelBean> at runtime for Gson.
 */
class MemberLevelListType : TypeToken<List<MemberLevelBean>>()
