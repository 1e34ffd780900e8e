/*
 * Builds the thumbnail strip for a timeline by reading frames from one video file through a single
 * MediaMetadataRetriever, which is released in finally. Each index gets a microsecond timestamp
 * that is looked up in TimelineFrameCache first. On a miss, the frame is decoded with fallbacks,
 * then scaled and stored back in the cache. The returned list has one entry per index, in index
 * order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineFrameCache
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

/**
 * Extracts [frameCount] scaled [ImageBitmap]s from the clip, starting at
 * [clipTrimin] (start offset, in seconds) and spaced [spiSec] seconds apart.
 *
 * - Checks the in-memory [TimelineFrameCache] first; hits skip
 *   [MediaMetadataRetriever] decoding entirely.
 * - On miss, tries several seek options at the exact timestamp, then falls back
 *   to a few timestamps further back in the clip.
 * - Failed frames return `null`.
 */
internal suspend fun loadTimelineFrames(
    filePath: String,
    frameCount: Int,
    clipTrimin: Float,
    spiSec: Float,
): List<ImageBitmap?> {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(filePath)
        val durationMs =
            retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: -1L

        (0 until frameCount).map { index ->
            val localSec = clipTrimin + index * spiSec
            // Seconds are converted to microseconds, and negative values are clamped to 0. For
            // example, clipTrimin 1.5, spiSec 0.5 and index 2 give 2.5 s, which is 2,500,000 µs.
            val messetime = (localSec * 1_000_000f).toLong().coerceAtLeast(0L)
            val targetUs =
                if (durationMs > 0L) {
                    // When the duration is known, the target is kept below the end. A 2000 ms clip
                    // caps it at 1,999,999 µs.
                    messetime.coerceAtMost(durationMs * 1000L - 1L)
                } else {
                    messetime
                }

            // The cache is keyed by the unclamped messetime rather than targetUs, matching the put
            // below.
            TimelineFrameCache.get(filePath, messetime)?.let { return@map it }

            var bmp: Bitmap? = null

            // Each seek option is tried in order, and the first non-null frame wins; exceptions
            // count as misses.
            for (option in intArrayOf(
                MediaMetadataRetriever.OPTION_CLOSEST,
                MediaMetadataRetriever.OPTION_NEXT_SYNC,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                MediaMetadataRetriever.OPTION_PREVIOUS_SYNC,
            )) {
                bmp = runCatching { retriever.getFrameAtTime(targetUs, option) }.getOrNull()
                if (bmp != null) break
            }

            if (bmp == null) {
                // Steps back 0.1, 0.5, 1, 3 and 5 s, floored at 0. A target of 300,000 µs with a
                // 500,000 µs step seeks to 0.
                val secondWindow = longArrayOf(100_000L, 500_000L, 1_000_000L, 3_000_000L, 5_000_000L)
                outer@ for (backUs in secondWindow) {
                    val t = (targetUs - backUs).coerceAtLeast(0L)
                    for (option in intArrayOf(
                        MediaMetadataRetriever.OPTION_CLOSEST,
                        MediaMetadataRetriever.OPTION_NEXT_SYNC,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC,
                    )) {
                        bmp = runCatching { retriever.getFrameAtTime(t, option) }.getOrNull()
                        if (bmp != null) break@outer
                    }
                }
            }

            // A frame that no attempt produced leaves a null slot.
            if (bmp == null) return@map null

            val scaled = BitmapUtils.scaleToMaxEdge(bmp, 160)

            TimelineFrameCache.put(filePath, messetime, scaled)

            scaled.asImageBitmap()
        }
    } catch (_: Exception) {
        // Any failure, including setDataSource, gives frameCount nulls.
        List(frameCount) { null }
    } finally {
        // Errors from release are swallowed so they don't replace the result.
        runCatching { retriever.release() }
    }
}
