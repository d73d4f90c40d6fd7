/*
 * Hides indices 3 to 6 of any string 11 or more characters long, so 12345678901 becomes
 * 123****8901. Shorter strings come back unchanged, and an empty one gives an empty result.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils


internal object PhoneMasker {
    fun maskPhone(phone: String): String {
        if (StringUtils.isEmpty(phone)) return ""
        return if (phone.length < 11) {
            phone
        } else {
            phone.replaceRange(3, 7, "****")
        }
    }
}
