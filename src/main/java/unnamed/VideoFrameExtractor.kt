package unnamed

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object VideoFrameExtractor {

    /**
     * Opens the file at path and returns the frame chosen by the retriever's default time, or null
     * when the file has none; the retriever is released either way.
     */
    fun getVideoFrame(path: String): Bitmap? {

        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(path)
            return media.frameAtTime
        } finally {
            media.release()
        }
    }
}
