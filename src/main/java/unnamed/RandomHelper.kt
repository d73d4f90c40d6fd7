/*
 * Builds a random string of the given length from letters and digits, drawing each character on
 * its own from CHARS.
 */
package unnamed

import kotlin.random.Random

object RandomHelper {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    fun getRandomString(length: Int): String =
        String(CharArray(length) { CHARS[Random.nextInt(CHARS.length)] })
}
