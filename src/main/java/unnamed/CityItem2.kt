package unnamed

import com.dalsavia.bean.CityBean

/**
 * Pairs a city with its list position.
 */
class CityItem2(val position: Int, val city: CityBean)
