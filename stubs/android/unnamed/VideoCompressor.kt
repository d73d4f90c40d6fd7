package unnamed

import android.content.Context
import java.io.File

/**
 * Stand-in for the video compressor (the real one is unknown): compress() copies the input file to the output
 * path unchanged; the size, bitrate, quality and timeout settings are accepted but not applied.
 */
class VideoCompressor private constructor(private val context: Context) {
    private var input = ""
    private var output = ""

    fun setInput(path: String): VideoCompressor = apply { input = path }
    fun setOutput(path: String): VideoCompressor = apply { output = path }
    fun setWidth(width: Int): VideoCompressor = this
    fun setHeight(height: Int): VideoCompressor = this
    fun setBitrate(bitrate: Int): VideoCompressor = this
    fun setQuality(quality: Int): VideoCompressor = this
    fun setTimeout(timeout: Int): VideoCompressor = this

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
