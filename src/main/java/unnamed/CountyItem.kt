/*
 * Pairs a county entry from CityBean with its list position.
 */
package unnamed

import com.dalsavia.bean.CityBean

class CountyItem(val position: Int, val bean: CityBean.City.County)
