// Stand-in for top.zibin.luban.Luban (Luban image compression), not served by any registry: only the
// members this app calls, written from its callers. get() runs synchronously: a file above the ignoreBy
// bound (kB) is decoded, scaled so its longer side is at most 1280 px and re-encoded as a JPEG into the
// target dir; a smaller file is returned as it is.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object Luban {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 60

    @JvmStatic
    fun with(context: Context): Builder = Builder(context)

    class Builder internal constructor(private val context: Context) {
        private var path: String? = null
        private var ignoreByKb = 100
        private var targetDir: String? = null

        fun load(path: String): Builder {
            this.path = path
            return this
        }

        fun ignoreBy(sizeKb: Int): Builder {
            ignoreByKb = sizeKb
            return this
        }

        fun setTargetDir(dir: String): Builder {
            targetDir = dir
            return this
        }

        fun get(): MutableList<File> {
            val source = File(path!!)
            if (source.length() <= ignoreByKb * 1024L) return mutableListOf(source)

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(source, bounds)
            val longer = maxOf(bounds.outWidth, bounds.outHeight)
            var sampleSize = 1
            while (longer / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
            val decoded = decode(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: return mutableListOf(source)
            val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
            val bitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(decoded, maxOf(1, (decoded.width * scale).toInt()),
                    maxOf(1, (decoded.height * scale).toInt()), true)
            } else {
                decoded
            }

            val dir = File(targetDir ?: context.cacheDir.path)
            dir.mkdirs()
            val target = File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg")
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            return mutableListOf(target)
        }

        // Read through a stream rather than BitmapFactory.decodeFile, whose descriptor handling fails on the JVM.
        private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
            FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
    }
}
