/*
 * Runs the app once end to end under Robolectric and reports what the user would see. It builds
 * the launcher activity, then each activity started in turn, until nothing more is started or an
 * intent leaves the app. Two system properties choose a launch URI and whether consent is already
 * stored. At the end it prints the visible texts of the front activity and of any showing dialog
 * and writes a PNG screenshot under target; native graphics mode makes the draw calls produce real
 * pixels.
 */
package com.rentevio.app

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.rentevio.MApp
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Host glue, not a test (surefire runs it only by name): starts the app in Robolectric against the
 * stand-in server. `mvn -q test -Dtest=AppStart [-Dstart.uri=coreData:///core/setting] [-Dstart.agreed=true]`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = StandIn.pointApp()
        println("stand-in server: ${server.baseUrl()}")
        val app = MApp.context
        // Android creates the manifest's providers (WorkManager's start-up) first; Robolectric only on use
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        if (System.getProperty("start.agreed") == "true") {
            // as on a later launch: consent stored, so MApp runs afterInit at start
            app.prefs!!.edit().putBoolean("accept_agreement", true).commit()
            app.afterInit()
        }
        // The package's launcher intent, as the home screen would fire it; !! ends the run if the
        // manifest declares none.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A blank property is ignored; otherwise its value becomes the intent data, like a deep
        // link.
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let { intent.data = Uri.parse(it) }
        // Every built activity stays in the list, finished or not, so the intents it started can
        // still be read.
        val stack = ArrayList<Activity>()
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            println("start ${cls.simpleName} ${intent.data ?: ""}")
            // setup brings the activity to resumed; settle then lets its posted work and network
            // replies run, which is when it may start the next one.
            stack += Robolectric.buildActivity(cls, intent).setup().get()
            settle()
            // The newest activity that started something wins; older ones are checked only if it
            // started nothing, then the application context. Null from all of them ends the walk.
            intent = stack.asReversed().firstNotNullOfOrNull { shadowOf(it).nextStartedActivity }
                ?: shadowOf(app).nextStartedActivity ?: break
            // An intent without a component is implicit, such as a browser link, and cannot be
            // built here, so the walk stops.
            if (intent.component == null) {
                println("leaves the app: $intent")
                break
            }
        }
        // The topmost activity that is not finishing, e.g. MainActivity after the splash finished;
        // if every one is finishing, the last one built.
        val front = stack.lastOrNull { !it.isFinishing } ?: stack.last()
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        println("== ${front.javaClass.simpleName}")
        texts(front.window.decorView).forEach { println("  $it") }
        if (dialog != null) {
            println("== dialog")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val png = File("target/start.png").absoluteFile
        png.parentFile.mkdirs()
        // The quality of 100 has no effect for PNG, which is lossless.
        png.outputStream().use { snapshot(front, dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $png")
        server.stop()
    }

    /** Lets the main looper and the app's background requests settle. */
    private fun settle() = repeat(12) {
        // Looper time is fake, so each of the twelve rounds also sleeps 100 ms of real time for
        // background threads to post their results: 6 s of looper time, about 1.2 s of wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(100)
    }

    /**
     * Collects the trimmed, non-empty texts of a shown view tree depth first; hidden subtrees give
     * nothing.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        // A WebView yields the last HTML it was loaded with, tags stripped by a simple regex, or
        // else its URL.
        v is WebView -> listOfNotNull((shadowOf(v).lastLoadDataWithBaseURL?.data ?: shadowOf(v).lastLoadData?.data)?.replace(Regex("<[^>]*>"), "") ?: v.url)
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(front: Activity, dialog: Dialog?): Bitmap {
        val root = front.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing on a view that was never laid out and
        // has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            // Centres the dialog over the activity: e.g. a 1080x1920 window and a 900x600 dialog
            // shift the canvas by 90 and 660.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        return bitmap
    }
}
