/*
 * Saves images to the gallery off the main thread with RxJava, then shows a toast with the outcome
 * on the main thread. saveOriginalImage hands the path string itself to GalleryHelper. The
 * watermark path downloads the URL into a Bitmap with Glide, stamps the given bitmap onto it
 * through mergeBitmaps when one is passed, and saves the result; saveImage is the same path with
 * no watermark.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageSaver {
    companion object {
        fun saveImage(context: Context, pathUrl: String) {
            saveImageWithWatermark(context, pathUrl, null)
        }

        fun saveOriginalImage(context: Context, pathUrl: String){
            Observable.just(pathUrl)
                    .map {
                        // saveToGallery here receives the path string, not a bitmap, and its
                        // Boolean result picks the toast.
                        GalleryHelper.saveToGallery(context, it)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it) {
                            // The success message names the gallery folder taken from
                            // GalleryHelper.folderName.
                            ToastUtils.showShort("图片已保存至${GalleryHelper.folderName}文件夹")
                        } else {
                            ToastUtils.showShort("保存失败")
                        }
                    }
        }

        fun saveImageWithWatermark(context: Context, pathUrl: String, bitmap: Bitmap?) {
            // A null watermark picks the plain download-and-save chain; otherwise a merge step
            // runs between download and save.
            if (bitmap==null){
                Observable.just(pathUrl)
                        .map {
                            // submit().get() blocks until Glide finishes, which is why the chain
                            // subscribes on the io scheduler.
                            Glide.with(context).asBitmap().load(it).submit().get()
                        }
                        .map {
                            GalleryHelper.saveToGallery(context, it)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it) {
                                ToastUtils.showShort("图片已保存到相册")
                            } else {
                                ToastUtils.showShort("保存失败")
                            }
                        }, {
                            // The download failed (no network, bad url): the same failure toast.
                            ToastUtils.showShort("保存失败")
                        })
            } else {
                Observable.just(pathUrl)
                        .map {
                            Glide.with(context).asBitmap().load(it).submit().get()
                        }
                        .map {
                            // The watermark is drawn onto a new bitmap; the downloaded one is left
                            // as it was.
                            mergeBitmaps(it, bitmap)
                        }
                        .map {
                            GalleryHelper.saveToGallery(context, it)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it) {
                                ToastUtils.showShort("图片已保存到相册")
                            } else {
                                ToastUtils.showShort("保存失败")
                            }
                        }, {
                            // The download failed (no network, bad url): the same failure toast.
                            ToastUtils.showShort("保存失败")
                        })
            }
        }

        /**
         * Returns a new bitmap the size of firstBmp with secondBmp centered horizontally and its
         * top edge three fifths down. Example: first 1000x1500, second 200x100 gives left 500 -
         * 100 = 400 and top 3 * 1500 / 5 = 900. Integer division runs before toFloat, so odd
         * widths lose half a pixel.
         */
        fun mergeBitmaps(firstBmp: Bitmap, secondBmp: Bitmap): Bitmap {
            val bitmap = Bitmap.createBitmap(firstBmp.width, firstBmp.height, firstBmp.config)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(firstBmp, Matrix(), null)
            canvas.drawBitmap(secondBmp, (firstBmp.width / 2 - secondBmp.width / 2).toFloat(), (3 * firstBmp.height / 5).toFloat(), null)
            return bitmap
        }
    }
}
