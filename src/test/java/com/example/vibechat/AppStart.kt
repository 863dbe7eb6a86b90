/*
 * Follows the app from its launcher activity through each activity it starts in turn. It then
 * prints the visible texts of the last screen and saves a PNG of its window.
 */
package com.example.vibechat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): Android's part, played by Robolectric. Starts the stand-in backend, launches the
 * launcher activity through its intent filter, lets the splash delay pass, and shows the screen the app reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Obtained before try so the finally block can stop it even when launching or drawing
        // throws.
        val backend = TestBackend.server
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch).setup().get()
            // Advancing the main looper three seconds lets delayed posts such as the splash timer
            // run.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
            var next = shadowOf(activity).nextStartedActivity
            // Each started intent builds the next activity, followed by one second of idle time.
            // The loop ends at the first screen that starts nothing.
            while (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
                next = shadowOf(activity).nextStartedActivity
            }
            val root = activity.window.decorView
            println("Screen: ${activity.javaClass.name}")
            visibleTexts(root).forEach { println("  $it") }
            // coerceAtLeast(1) keeps createBitmap from rejecting a zero width or height when the
            // window has not been laid out.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // A relative path, resolved against the test's working directory.
            val out = File("target/start-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        } finally {
            backend.stop()
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Hidden views are skipped. A blank TextView falls back to its hint in brackets, e.g. an
        // empty field with hint Email prints [Email], and one with neither prints nothing.
        view is TextView -> listOfNotNull((view.text?.toString()?.ifBlank { null } ?: view.hint?.toString()?.let { "[$it]" }))
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
