package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import android.media.MediaMetadataRetriever

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Loads up to 20 frames starting at [visibleFrameStart] from [filePath] and patches
 * them into [frames] on the main thread.
 */
private suspend fun loadFrameBatch(
    filePath: String,
    visibleFrameStart: Int,
    frameCount: Int,
    clipTrimin: Float,
    spiSec: Float,
    speed: Float,
    frames: MutableState<List<ImageBitmap?>>
) {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(filePath)
        val durationMs = retriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull() ?: -1L
        val end = (visibleFrameStart + 20).coerceAtMost(frameCount)

        Timber.d("[Frames] load [$visibleFrameStart,$end)/$frameCount " +
                "file=${filePath.takeLast(20)} durationMs=$durationMs")

        // Collect fresh results
        val loaded = (visibleFrameStart until end).map { i ->
            val sourceTimeSec = clipTrimin + i * spiSec * speed
            // Source time in microseconds. For example, trim 2, i 3, spiSec 0.5 and speed 2 give 5
            // s, which is 5,000,000 µs. Negative times clamp to 0.
            val timeUs = (sourceTimeSec * 1_000_000f).toLong().coerceAtLeast(0L)
            extractSingleFrameBitmap(retriever, filePath, timeUs, durationMs)
        }

        // Atomic replacement — copy, patch range, assign new list
        withContext(Dispatchers.Main.immediate) {
            // A new list is assigned instead of changing the old one in place, so the state sees a
            // change.
            val updated = frames.value.toMutableList()
            // Indices beyond the current list size are dropped and never appended.
            loaded.forEachIndexed { i, bm -> val idx = visibleFrameStart + i; if (idx < updated.size) updated[idx] = bm }
            frames.value = updated
            Timber.d("[Frames] UI updated [$visibleFrameStart,$end) non-null=${loaded.count { it != null }}")
        }

    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed by the catch below.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "[Frames] EXCEPTION visibleFrameStart=$visibleFrameStart")
    } finally {
        runCatching { retriever.release() }
    }
}
