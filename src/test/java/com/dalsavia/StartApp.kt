package com.dalsavia

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README), not a test: starts the backend stand-in, launches the manifest's launcher activity as
 * Android does (Application first), lets the replies arrive, prints the texts on screen and writes target/start.png.
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("backend stand-in: " + AppTestSupport.server.baseUrl)
        // setup() runs create, start and resume, as a launch does.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the first replies up to three seconds to arrive before the screen is read.
        AppTestSupport.settle(3000)
        println("screen: " + AppTestSupport.texts(activity).joinToString(" | "))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("dialog: " + AppTestSupport.texts(it.window!!.decorView).joinToString(" | "))
        }
        val decor = activity.window.decorView
        // createBitmap throws for a zero size, so the decor must already be laid out. NATIVE
        // graphics mode is what makes draw() put real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start.png")
        // PNG is lossless, so the quality value 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }
}
