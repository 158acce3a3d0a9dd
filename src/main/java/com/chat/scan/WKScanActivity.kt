/*
 * Builds a plain view layout, with a full-screen image and a hint at the bottom, and feeds the
 * image with frames from ScanCamera while the activity is resumed. Each frame is displayed and
 * then tried as a QR code. The first text decoded sets done and closes the camera. That text is
 * then either returned to the caller or shown in place of the hint.
 */
package com.chat.scan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.chat.uikit.R
import com.king.zxing.util.CodeUtils

/**
 * 扫一扫：相机画面逐帧解码二维码。带 return_raw_result=true 启动时，把解出的文本作为 scan_result 返回。
 */
class WKScanActivity : ComponentActivity() {

    private lateinit var preview: ImageView
    private lateinit var hint: TextView
    /**
     * Set on the first successful decode and not reset anywhere, so frames delivered after that,
     * even after a later resume, are ignored.
     */
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.scan_title)
        preview = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        hint = TextView(this).apply {
            text = getString(R.string.scan_hint)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
        }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(preview, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(hint, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    override fun onResume() {
        super.onResume()
        // The camera is opened on every resume and closed on pause, so it runs only while the
        // activity is in the foreground.
        ScanCamera.open(::onFrame)
    }

    override fun onPause() {
        ScanCamera.close()
        super.onPause()
    }

    private fun onFrame(frame: Bitmap) {
        if (done) return
        preview.setImageBitmap(frame)
        // A frame without a readable code returns here after it has been shown, which keeps the
        // preview live.
        val text = CodeUtils.parseQRCode(frame) ?: return
        done = true
        ScanCamera.close()
        // The extra defaults to false; in that case the decoded text only replaces the hint and
        // the activity stays open.
        if (intent.getBooleanExtra("return_raw_result", false)) {
            setResult(RESULT_OK, Intent().putExtra("scan_result", text))
            finish()
        } else {
            hint.text = text
        }
    }
}
