/*
 * A TypeToken subclass that keeps List<LogisticsBean> available for Gson deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.dalsavia.bean.LogisticsBean

class LogisticsListType : TypeToken<List<LogisticsBean>>()
