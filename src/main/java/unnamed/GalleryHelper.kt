package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's files: pictures, video output, the downloaded update; all under the app's external files folder.
 */
object GalleryHelper {

    /**
     * Falls back to internal storage when external storage is unavailable, so this path can differ
     * between calls.
     */
    val rootDir: String
        get() = (Utils.getApp().getExternalFilesDir(null) ?: Utils.getApp().filesDir).absolutePath

    const val folderName = "dalsavia"

    const val subDir = "video"

    val downloadDir: String
        get() = rootDir + File.separator + "download"

    val apkPath: String
        get() = downloadDir + File.separator + "update.apk"

    /** The pictures folder (created if missing). */
    fun getTargetDir(): String {
        val dir = File(rootDir + File.separator + folderName)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    fun formatTime(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    fun getTempFile(name: String): File = File(getTargetDir(), name)

    /** An empty file for the camera to write into, or null when it cannot be created. */
    fun createImageFile(context: Context): File? {
        return try {
            val file = getTempFile("IMG_" + formatTime("yyyyMMdd_HHmmss") + ".jpg")
            // Names have one-second resolution, so a second shot within the same second reuses the
            // existing file.
            if (file.exists() || file.createNewFile()) file else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The authority must match the FileProvider declared for this package, or getUriForFile
     * throws.
     */
    fun getUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".file.provider", file)

    /** Writes the bitmap as a JPEG into the pictures folder and returns its path. */
    fun saveBitmap(bitmap: Bitmap): String {
        // Millisecond timestamps keep repeated saves in separate files.
        val file = getTempFile("IMG_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Saves the image at a local path or URL into the pictures folder and tells the media scanner. */
    fun saveToGallery(context: Context, path: String): Boolean {
        return try {
            val name = path.substringAfterLast('/').substringBefore('?')
            val file = getTempFile(if (name.contains('.')) name else "$name.jpg")
            // An existing local path is copied from disk; anything else is opened as a URL, with
            // network I/O on the calling thread.
            val input: InputStream = if (File(path).exists()) FileInputStream(path) else URL(path).openStream()
            input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
            // A download that does not decode as an image returns false, and the copied file stays
            // on disk.
            BitmapFactory.decodeFile(file.absolutePath) ?: return false
            scan(context, file)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
        return try {
            scan(context, File(saveBitmap(bitmap)))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun scan(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        // Both the scanner connection and the scan broadcast are used for the same file.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
