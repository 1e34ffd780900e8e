/*
 * Draws a row of vertical bars, each filled and then outlined, whose heights are random within
 * bands chosen by bar position: tallest near the middle, medium beside it, shortest at the edges
 * and band boundaries. onDraw reads the public count and colors, sets drawing while it runs, and
 * picks new heights on every pass.
 */
package com.obsavel.libvideoeditorunity.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

class YZAudioWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * 画笔
     */
    private val fillPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
    }


    private val strokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 0f
        }
    }

    var drawing: Boolean = false
        private set
    var lineCont = 0f
    var lineStroke = 0
    var lineColor = Color.WHITE
    var lineMargin = 2f
    var lineWidth = 2f

    fun reset() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawing = true

        lineWidth = 2f
        lineMargin = 2f

        // Truncates lineCont, so zero, fractions below one or negative values draw nothing.
        val count = lineCont.toInt()

        fillPaint.color = lineColor
        // lineStroke is used as the outline color int; the default 0 makes the outline fully
        // transparent.
        strokePaint.color = lineStroke
        for (i in 0 until  count) {
            // Example with count 10: centerIn 4, middleIn 6, so only i=5 gets 0.6–1; i=3 and i=7
            // get 0.2–0.6; all others 0–0.2.
            val centerIn = count * 2 / 5
            val middleIn = count * 3 / 5
            val startHeight: Float
            val endHeight: Float
            if (i > centerIn && i < middleIn) {
                startHeight = 0.6f
                endHeight = 1f
            } else if (i < centerIn && i > count / 5 || i < count * 4 / 5 && i > middleIn) {
                startHeight = 0.2f
                endHeight = 0.6f
            } else {
                startHeight = 0f
                endHeight = 0.2f
            }
            val height = 120
            var startY = (startHeight * height).toInt()
            val realY = (endHeight * height).toInt() - startY
            if (realY > 0) {
                // Example for the middle band: startY 72, realY 48, so startY lands in 72..120.
                startY += Random.nextInt(realY + 1)
            }

            // Equals (2i-1)*lineWidth, so bars step by twice their width and the first starts at
            // -lineWidth.
            val start = i * lineWidth + (i - 1) * lineWidth
            // Centered on y=98 with half-height startY, up to 240 pixels tall.
            val rectF = RectF(
                start,
                98f - startY,
                start + lineWidth,
                98f + startY
            )

            canvas.drawRect(rectF, fillPaint)
            canvas.drawRect(rectF, strokePaint)


        }
        drawing = false
    }
}
