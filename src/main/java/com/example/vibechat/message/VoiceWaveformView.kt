/*
 * Draws a voice message as a fixed count of vertical bars whose heights come from a random
 * generator seeded by a key, so setSeed gives one key one shape. Setting progress clamps it and
 * repaints, and onDraw darkens the bars that fall before that fraction.
 */
package com.example.vibechat.message

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

// The bars of a voice message; the played part is drawn darker.
class VoiceWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bars = FloatArray(BAR_COUNT) { 0.5f }
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    fun setSeed(key: String?) {
        val random = java.util.Random((key ?: "").hashCode().toLong())
        // Heights fall between 0.2 and just under 1.0 of the view height, so no bar vanishes, and
        // the same key always yields the same heights.
        bars = FloatArray(BAR_COUNT) { 0.2f + random.nextFloat() * 0.8f }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (24 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val step = width.toFloat() / BAR_COUNT
        for (i in bars.indices) {
            // With progress 0.5, progress * 32 is 16, so bars 0 to 15 are dark.
            paint.color = if (i < progress * BAR_COUNT) Color.DKGRAY else Color.LTGRAY
            val barHeight = height * bars[i]
            val left = i * step + step * 0.2f
            canvas.drawRect(left, (height - barHeight) / 2f, left + step * 0.6f, (height + barHeight) / 2f, paint)
        }
    }

    private companion object {
        const val BAR_COUNT = 32
    }
}
