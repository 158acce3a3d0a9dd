package com.belrerel.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): stand-ins up, settings pointed at them, the manifest's launcher activity
 * started in the manifest's Application; it routes as it does, and the screen it ends on is
 * written to target/screen.png with its visible texts printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class AppLauncher {
    @Test
    fun start() {
        StandIns.start()
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        var activity = StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        while (true) {
            StandIns.waitUntil { true }
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = StandIns.launch(next)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${activity.javaClass.name} -> ${out.absolutePath}")
        StandIns.texts(activity).forEach { println("  $it") }
    }
}
