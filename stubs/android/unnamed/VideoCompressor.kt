package unnamed

import android.content.Context
import java.io.File

/**
 * Stand-in for the video compressor (the real one is unknown): compress() copies the input file to the output
 * path unchanged; the size, bitrate, quality and timeout settings are kept but not applied.
 */
class VideoCompressor private constructor(private val context: Context) {
    private var input = ""
    private var output = ""
    private var width = 0
    private var height = 0
    private var bitrate = 0
    private var quality = 0
    private var timeout = 0

    fun setInput(path: String): VideoCompressor = apply { input = path }
    fun setOutput(path: String): VideoCompressor = apply { output = path }
    fun setWidth(width: Int): VideoCompressor = apply { this.width = width }
    fun setHeight(height: Int): VideoCompressor = apply { this.height = height }
    fun setBitrate(bitrate: Int): VideoCompressor = apply { this.bitrate = bitrate }
    fun setQuality(quality: Int): VideoCompressor = apply { this.quality = quality }
    fun setTimeout(timeout: Int): VideoCompressor = apply { this.timeout = timeout }

    /** Runs synchronously (call it off the main thread); true when the output file was written. */
    fun compress(): Boolean {
        return try {
            val target = File(output)
            target.parentFile?.mkdirs()
            File(input).copyTo(target, overwrite = true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        fun with(context: Context): VideoCompressor = VideoCompressor(context)
    }
}
