/*
 * Draws thin colored bars on the timeline for sticker, overlay, effect, mosaic and drawing clips.
 * Each clip list becomes one row of merged segments through buildTrackRow. The rows are remembered
 * until the clip lists change. The Canvas then turns each segment's seconds into pixels using
 * dpPerSecond, startOffset and the shared scroll position. An empty list gives no row, so if every
 * list is empty the view has zero height.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineScrollState
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

private val TrackBarHeight = 2.dp
private val TrackBarSpacing = 2.dp

/**
 * Maps a media type to its bar kind, and any type not listed here falls back to STICKER.
 */
private fun YZPlayerClipMediaType.toStickerTrackType(): StickerTrackType = when (this) {
    YZPlayerClipMediaType.Fx -> StickerTrackType.EFFECT
    YZPlayerClipMediaType.Drawing -> StickerTrackType.DRAWING
    YZPlayerClipMediaType.VideoOverlay,
    YZPlayerClipMediaType.ImageOverlay -> StickerTrackType.PIP
    YZPlayerClipMediaType.Mosica -> StickerTrackType.MOSAIC
    else -> StickerTrackType.STICKER
}

// Merges overlapping clips into continuous segments of one track row
private fun buildTrackRow(
    clips: List<YZPlayerClip>,
    type: StickerTrackType
): StickerTrackRow? {
    // No clips means no row, so the caller can drop the list with listOfNotNull.
    if (clips.isEmpty()) return null

    // Sorting by start time lets one forward pass merge the clips, because a clip can then only
    // overlap or follow the current run.
    val sortedClips = clips.sortedBy { it.clipInTrackIn }
    val segments = mutableListOf<StickerSegment>()
    var currentStart = sortedClips[0].clipInTrackIn
    var currentEnd = sortedClips[0].clipInTrackOut

    for (i in 1 until sortedClips.size) {
        val clip = sortedClips[i]
        val clipIn = clip.clipInTrackIn
        val clipOut = clip.clipInTrackOut

        // Touching clips also merge, since the test is <=. For example, [0,2] and [2,4] become one
        // segment that starts at 0 and lasts 4.
        if (clipIn <= currentEnd) {
            currentEnd = maxOf(currentEnd, clipOut)
        } else {
            // A gap closes the current run. For example, [0,2], [1,3] and [5,6] give (0, 3) and
            // then (5, 1).
            val dur = currentEnd - currentStart
            // Runs with zero or negative length are dropped and never drawn.
            if (dur > 0f) segments.add(StickerSegment(currentStart, dur, type))
            currentStart = clipIn
            currentEnd = clipOut
        }
    }
    // The last run is never closed inside the loop, so it is flushed here.
    val dur = currentEnd - currentStart
    if (dur > 0f) segments.add(StickerSegment(currentStart, dur, type))

    return if (segments.isNotEmpty()) StickerTrackRow(type, segments) else null
}

@Composable
fun VideoEditForStickerEditView(
    stickerClips: List<YZPlayerClip> = emptyList(),
    effectClips: List<YZPlayerClip> = emptyList(),
    pipClips: List<YZPlayerClip> = emptyList(),
    mosaicClips: List<YZPlayerClip> = emptyList(),
    drawingClips: List<YZPlayerClip> = emptyList(),
    dpPerSecond: Float,
    scrollState: TimelineScrollState,
    startOffset: Dp,
    modifier: Modifier = Modifier
) {
    // Rows are drawn top to bottom as sticker, pip, effect, mosaic, drawing, skipping empty lists.
    val tracks = remember(stickerClips, effectClips, pipClips, mosaicClips, drawingClips) {
        listOfNotNull(
            buildTrackRow(stickerClips, StickerTrackType.STICKER),
            buildTrackRow(pipClips, StickerTrackType.PIP),
            buildTrackRow(effectClips, StickerTrackType.EFFECT),
            buildTrackRow(mosaicClips, StickerTrackType.MOSAIC),
            buildTrackRow(drawingClips, StickerTrackType.DRAWING)
        )
    }

    // Spacing goes only between rows. For example, 3 rows give (2+2)*3-2 = 10dp.
    val totalHeight = if (tracks.isEmpty()) {
        0.dp
    } else {
        (TrackBarHeight + TrackBarSpacing) * tracks.size - TrackBarSpacing
    }
    val density = LocalDensity.current
    val scrollX = scrollState.value

    Canvas(modifier = modifier
        .fillMaxWidth()
        .height(totalHeight)) {
        if (tracks.isEmpty()) return@Canvas

        // Converts dp per second into pixels per second. For example, 50 with density 2 gives
        // 100px per second.
        val dpPerSecPx = dpPerSecond * density.density
        val startOffsetPx = startOffset.toPx()
        val trackHeightPx = TrackBarHeight.toPx()
        val trackSpacePx = TrackBarSpacing.toPx()

        tracks.forEachIndexed { index, row ->
            val y = index * (trackHeightPx + trackSpacePx)
            row.segments.forEach { segment ->
                val x = startOffsetPx + segment.startSecond * dpPerSecPx - scrollX
                // Keeps at least 1px of width so that very short segments stay visible.
                val w = (segment.durationSecond * dpPerSecPx).coerceAtLeast(1f)

                // Clip to canvas bounds
                val left = x.coerceAtLeast(0f)
                val right = (x + w).coerceAtMost(size.width)
                // A segment lying wholly outside the canvas is skipped.
                if (right <= left) return@forEach

                drawRect(
                    color = row.type.color,
                    topLeft = Offset(left, y),
                    size = Size(right - left, trackHeightPx)
                )
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
fun PreviewVideoEditForStickerEditView() {
    FilmixTheme {

    }
}
