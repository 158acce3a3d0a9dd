/*
 * Draws three white rounded bars whose heights rise and fall in a staggered wave. An infinitely
 * repeating 700 ms animator updates the progress value and redraws the view on each frame. Callers
 * start and stop it, and detaching from the window also stops it.
 */
package com.chat.uikit.voiceroom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

class VoiceRoomWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }
    /**
     * Each bar is offset by a third of a cycle, so the three peaks follow one another.
     */
    private val phases = floatArrayOf(0f, 0.33f, 0.66f)
    private var progress = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 700L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    fun start() {
        // The isStarted guard keeps a running wave from restarting at zero.
        if (!animator.isStarted) animator.start()
    }

    fun stop() {
        animator.cancel()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val barCount = phases.size
        val gap = width * 0.18f
        // For width 100 the gap is 18 and each bar is (100 - 36) / 3, about 21.3. A radius of half
        // the width makes the bars pill-shaped.
        val barWidth = (width - gap * (barCount - 1)) / barCount
        val radius = barWidth / 2f
        phases.forEachIndexed { index, phase ->
            // Normalized sine wave in [0, 1], shifted per bar by its phase
            val wave = (sin((progress + phase) * 2 * PI).toFloat() + 1f) / 2f
            // Bar height stays between 35% and 100% of the view height and is centred vertically.
            val barHeight = height * (0.65f * wave + 0.35f)
            val left = index * (barWidth + gap)
            val top = (height - barHeight) / 2f
            val right = left + barWidth
            val bottom = top + barHeight
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint)
        }
    }
}
