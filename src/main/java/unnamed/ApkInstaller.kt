/*
 * Starts installation of the APK stored at GalleryHelper.apkPath. From Android 8.0 on, installApk
 * first checks whether the app may request package installs. If it may, or on older versions,
 * installApk calls startInstallIntent; otherwise it opens the unknown-sources settings screen so
 * the user can grant that access. startInstallIntent hands the file to the system installer
 * through an ACTION_VIEW intent.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

class ApkInstaller {

    companion object {
        /**
         * 安装下载的安装包
         */
        fun installApk(context: Context) {
            //判断大于等于8.0时的手动安装设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val isGranted = context.packageManager.canRequestPackageInstalls()
                if (isGranted) {
                    startInstallIntent(context)
                } else {
                    // The permission is granted on its settings screen, not by a runtime request.
                    // Casts context to Activity, so passing an application context throws; 104 is
                    // the request code the result arrives with, in BaseActivity.
                    (context as Activity).startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName)),
                        104
                    )
                }
            } else {
                startInstallIntent(context)
            }
        }

        fun startInstallIntent(context: Context) {
            try {
                val apkFile = File(GalleryHelper.apkPath)
                // A missing file ends the call quietly, and the caller is never told that nothing
                // was launched.
                if (!apkFile.exists()) {
                    return
                }
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity
                    // context.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
                    uri = FileProvider.getUriForFile(
                        context,
                        "com.dalsavia.file.provider",
                        apkFile
                    )
                } else {
                    uri = Uri.fromFile(apkFile)
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
