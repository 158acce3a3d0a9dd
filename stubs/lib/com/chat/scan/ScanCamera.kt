// Stand-in for the device camera, which Robolectric does not have: while open it shows, frame after frame,
// the picture held in front of it (set by the start or a test), instead of a live preview.
package com.chat.scan

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

object ScanCamera {
    private const val FRAME_INTERVAL_MS = 200L

    /** What the lens sees; null shows nothing. */
    @Volatile
    var picture: Bitmap? = null

    private val handler = Handler(Looper.getMainLooper())
    private var onFrame: ((Bitmap) -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            val listener = onFrame ?: return
            picture?.let(listener)
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun open(onFrame: (Bitmap) -> Unit) {
        close()
        this.onFrame = onFrame
        handler.post(tick)
    }

    fun close() {
        onFrame = null
        handler.removeCallbacks(tick)
    }
}
