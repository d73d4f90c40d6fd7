package unnamed

import java.text.DecimalFormat

/**
 * DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
 */
object NumberUtils {
    /** At most two decimals, no trailing zeros: 100.0 gives "100", 12.50 gives "12.5". */
    fun formatNumber(number: Double): String = DecimalFormat("0.##").format(number)
}
