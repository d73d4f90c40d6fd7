/*
 * Pairs a city bean with its list position so both travel together.
 */
package unnamed

import com.dalsavia.bean.CityBean

class CityItem(val position: Int, val bean: CityBean.City)
