/*
 * Renders text as a black-on-white QR code bitmap with ZXing and can draw a logo over its centre.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {
    /** A width x height QR code of text (black on white), with logo drawn at its centre if given; null on failure. */
    fun createQrCode(text: String, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            // The matrix has the requested size, UTF-8 text and a quiet zone one module wide.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0..height - 1) {
                for (x in 0..width - 1) {
                    // Row-major: pixel (x, y) sits at y * width + x. For example, (3, 2) in a
                    // 200-wide code is index 403.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            if (logo != null) {
                // The logo is scaled into a centred square one fifth of the width. For 500 x 500
                // that is 100 px, from (200, 200) to (300, 300).
                val size = width / 5
                val left = (width - size) / 2
                val top = (height - size) / 2
                Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + size, top + size), null)
            }
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
