package unnamed

import com.dalsavia.bean.CityBean

/**
 * Pairs a province with its list position.
 */
class ProvinceItem(val position: Int, val province: CityBean)
