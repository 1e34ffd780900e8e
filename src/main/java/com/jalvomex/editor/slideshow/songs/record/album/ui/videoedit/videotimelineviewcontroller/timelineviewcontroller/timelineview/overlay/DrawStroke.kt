package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.ui.graphics.toArgb

/**
 * A single stroke, smoothed with cubic Bezier segments, that tracks its own bounds.
 */
class DrawStroke(
    val startPoint: PointF,
    val lineWidth: Float,
    val isEraser: Boolean,
    val color: androidx.compose.ui.graphics.Color
) {
    private val androidPath = Path()
    private val pts = Array(5) { PointF() }
    /**
     * Slot 0 always holds the current segment's start, so counting starts at 1.
     */
    private var ptCount = 1
    /**
     * Set once a cubic segment is emitted, so finish() and createPaint() stop treating the stroke
     * as a dot.
     */
    private var hasBegun = false

    // Bounding box of all points added so far
    var minX = startPoint.x
        private set
    var minY = startPoint.y
        private set
    var maxX = startPoint.x
        private set
    var maxY = startPoint.y
        private set

    init {
        pts[0].set(startPoint.x, startPoint.y)
        androidPath.moveTo(startPoint.x, startPoint.y)
    }

    val path: Path get() = androidPath

    /** Adds a point; every time five points are buffered a cubic segment is appended. */
    fun addPoint(point: PointF) {
        // Raw points bound the curve, since every control point is a raw point or a midpoint of
        // two.
        updateBounds(point)
        pts[ptCount].set(point.x, point.y)
        ptCount++

        if (ptCount == 5) {
            hasBegun = true
            // End the segment at the midpoint of points 2 and 4 so consecutive segments join smoothly
            pts[3].set((pts[2].x + pts[4].x) / 2f, (pts[2].y + pts[4].y) / 2f)
            androidPath.moveTo(pts[0].x, pts[0].y)
            androidPath.cubicTo(pts[1].x, pts[1].y, pts[2].x, pts[2].y, pts[3].x, pts[3].y)

            // Carry the segment end and its following point over to the next segment
            pts[0].set(pts[3])
            pts[1].set(pts[4])
            // The first segment takes the start plus four added points; each later segment needs
            // three more.
            ptCount = 2
        }
    }

    /** Draws the points still buffered; a lone start point becomes a dot. */
    fun finish() {
        when (ptCount) {
            1 -> if (!hasBegun) {
                // Radius of half the width makes the dot as thick as a drawn line.
                androidPath.addCircle(startPoint.x, startPoint.y, lineWidth / 2f, Path.Direction.CW)
            }
            // Draws to the carried-over point that the last cubic stopped short of.
            2 -> androidPath.lineTo(pts[1].x, pts[1].y)
            3 -> androidPath.quadTo(pts[1].x, pts[1].y, pts[2].x, pts[2].y)
            4 -> androidPath.cubicTo(pts[1].x, pts[1].y, pts[2].x, pts[2].y, pts[3].x, pts[3].y)
        }
    }

    fun debugInfo(): String =
        "ptCount=$ptCount hasBegun=$hasBegun pathEmpty=${androidPath.isEmpty}"

    /** Builds the paint for this stroke; the eraser clears pixels instead of painting. */
    fun createPaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A dot circle needs FILL; STROKE would draw only its outline.
            style = if (ptCount == 1 && !hasBegun) Paint.Style.FILL else Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeWidth = lineWidth
            if (isEraser) {
                // CLEAR turns the pixels under the path transparent, so no color is set.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            } else {
                color = this@DrawStroke.color.toArgb()
            }
        }
    }

    private fun updateBounds(pt: PointF) {
        if (pt.x < minX) minX = pt.x
        if (pt.y < minY) minY = pt.y
        if (pt.x > maxX) maxX = pt.x
        if (pt.y > maxY) maxY = pt.y
    }
}
