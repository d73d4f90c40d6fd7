package unnamed

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object VideoFrameExtractor {

    /**
     * Opens the file at path and returns the frame chosen by the retriever's default time.
     */
    fun getVideoFrame(path: String): Bitmap {

        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        val b: Bitmap = media.frameAtTime

        return b
    }
}
