/*
 * Gives Gson the full MutableList<IncomeTypeBean> type for parsing.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.dalsavia.bean.IncomeTypeBean

class IncomeTypeToken : TypeToken<MutableList<IncomeTypeBean>>()
