package unnamed

import android.content.Context
import com.blankj.utilcode.util.NetworkUtils

/**
 * getIPAddress(true) asks for IPv4; false would return an IPv6 address.
 */
object IpUtils {
    /** The device's IPv4 address ("" when it has none). */
    fun getIp(context: Context): String = NetworkUtils.getIPAddress(true) ?: ""
}
