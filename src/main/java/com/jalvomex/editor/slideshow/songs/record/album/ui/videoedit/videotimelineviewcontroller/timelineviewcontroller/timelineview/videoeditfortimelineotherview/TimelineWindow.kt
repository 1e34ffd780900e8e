package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import timber.log.Timber
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Window edges snap outward to multiples of this. A larger step means fewer slot changes while
 * scrolling but more off-screen content kept.
 */
const val TIMELINE_WINDOW_QUANT_PX = 512

/**
 * Converts a virtual-content span into a finite slot clipped to the currently rendered window.
 *
 * The window boundaries (scroll minus buffer, scroll plus viewport plus buffer) are quantized to
 * multiples of [TIMELINE_WINDOW_QUANT_PX], so the result only changes when the scroll crosses a
 * step. A span lying outside the window yields a zero-width slot at the window start.
 */
fun computeTimelineSlot(
    virtualStartPx: Float,
    virtualWidthPx: Float,
    scrollValuePx: Int,
    viewportWidthPx: Int,
    bufferPx: Int,
): TimelineSlot {
    val virtualStart = virtualStartPx.toDouble()
    // A negative width is treated as zero, collapsing the span to its start.
    val virtualEnd = virtualStart + virtualWidthPx.coerceAtLeast(0f).toDouble()
    
    val scroll = scrollValuePx.toDouble()
    val viewportWidth = viewportWidthPx.toDouble()
    val buffer = bufferPx.toDouble()
    
    val quant = TIMELINE_WINDOW_QUANT_PX.toDouble()
    
    // For example, scroll 1000, buffer 1080 and viewport 1080 give a window of -512 to 3584.
    val renderStartTarget = floor((scroll - buffer) / quant) * quant
    val renderEndTarget = ceil((scroll + viewportWidth + buffer) / quant) * quant
    
    val itemStart = max(virtualStart, renderStartTarget)
    val itemEnd = min(virtualEnd, renderEndTarget)
    
    // Spans wholly outside the window, or of zero width, land here. localStartPx is their distance
    // past the window start, or 0 when they lie to the right of it.
    return if (itemEnd <= itemStart) {
        TimelineSlot(
            startContentPx = renderStartTarget.toInt(),
            widthPx = 0,
            leadingClippedPx = (renderStartTarget - virtualStart).coerceAtLeast(0.0).toInt(),
        )
    } else {
        // Offset and width are truncated separately, so the slot can end up to 2 px short of
        // itemEnd.
        TimelineSlot(
            startContentPx = itemStart.toInt(),
            widthPx = (itemEnd - itemStart).toInt(),
            leadingClippedPx = (itemStart - virtualStart).toInt(),
        )
    }
}

/**
 * Index of the first thumbnail frame at the left edge of the visible area, rounded down to a
 * multiple of 10 and clamped to the frame range. Returns 0 when there are no frames or the frame
 * width is not positive.
 */
fun computeVisibleFrameStart(
    virtualStartPx: Float,
    scrollValuePx: Int,
    frameWidthPx: Float,
    frameCount: Int,
): Int {
    if (frameCount <= 0 || frameWidthPx <= 0f) return 0
    // This is how far the scroll position lies inside the clip, and 0 while the clip starts to the
    // right of it.
    val visibleLeftInClip = (scrollValuePx.toDouble() - virtualStartPx).coerceAtLeast(0.0)
    val firstVisibleFrame = (visibleLeftInClip / frameWidthPx).toInt()
    // For example, 1250 px into the clip with 50 px frames gives frame 25, which rounds down to
    // 20.
    return (firstVisibleFrame / 10 * 10)
        .coerceIn(0, (frameCount - 1).coerceAtLeast(0))
}

/**
 * Caps a width in dp so that it stays within 240000 px at the given density, logging a warning
 * when it has to clamp. A non-positive density leaves the width unchanged.
 */
fun safeTimelineWidthDp(rawWidthDp: Float, density: Float): Float {
    if (density <= 0f) return rawWidthDp
    // For example, density 3 allows at most 80000 dp.
    val maxWidthDp = 240000f / density
    if (rawWidthDp > maxWidthDp) {
        Timber.w(
            "safeTimelineWidthDp clamped: raw=%.0fdp max=%.0fdp density=%.2f",
            rawWidthDp,
            maxWidthDp,
            density,
        )
        return maxWidthDp
    }
    return rawWidthDp
}
