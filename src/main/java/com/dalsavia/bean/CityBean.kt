/*
 * Holds a three-level tree in which each CityBean lists City entries and each City lists County
 * entries, all Serializable so the tree serializes as a whole.
 */
package com.dalsavia.bean

import java.io.Serializable

data class CityBean(val CODE: String, val ID: Int, val NAME: String, val P_CODE: Int,
                    val SHORT_NAME: String, var mSelected: Boolean, val child: List<City>) : Serializable {

    data class City(val CODE: String, val ID: Int, val NAME: String, val P_CODE: String,
                    val SHORT_NAME: String, var mSelected: Boolean, val child: List<County>) : Serializable {

        data class County(val CODE: String, val ID: Int, val NAME: String, val P_CODE: String,
                          val SHORT_NAME: String, var mSelected: Boolean) : Serializable {
        }
    }
}
