/*
 * Converts horizontal drags on a two-handle trim track into trim-in and trim-out times in
 * milliseconds. At drag start it picks the nearer handle and keeps that choice in isLeftHandle for
 * the whole gesture. Each drag event turns the pixel delta into a time delta, clamps it, and
 * reports it through onTrimInChange or onTrimOutChange. The handler never writes the trim states
 * itself, so those callbacks must update them for later events to build on.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal class AudioRangeSliderDragHandler(
    private val onDragStart: () -> Unit,
    private val durationMs: Long,
    private val trackWidthPx: Float,
    private val handleWidthPx: Float,
    private val currentTrimIn: State<Long>,
    private val currentTrimOut: State<Long>,
    private val isLeftHandle: MutableState<Boolean>,
    private val onDragEnd: (Boolean, Long, Long) -> Unit,
    private val minGapMs: Long,
    private val onTrimInChange: (Long) -> Unit,
    private val onTrimOutChange: (Long) -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The right handle's center sits one handle width further right than the left's, and ties
        // go to the left. With duration 10000, trim 2000..8000, track 500 px and handle 20 px, the
        // centers are 110 and 430, so a touch at 270 picks left.
        detectDragGestures(
            onDragStart = { offset ->
                onDragStart()
                val leftFrac = (currentTrimIn.value.toFloat() / durationMs).coerceIn(0f, 1f)
                val rightFrac = (currentTrimOut.value.toFloat() / durationMs).coerceIn(0f, 1f)
                val centerPadding = handleWidthPx / 2f
                val leftHandleCenterPx = leftFrac * trackWidthPx + centerPadding
                val rightHandleCenterPx = rightFrac * trackWidthPx + handleWidthPx + centerPadding
                isLeftHandle.value = abs(offset.x - leftHandleCenterPx) <= abs(offset.x - rightHandleCenterPx)
            },
            onDragEnd = { onDragEnd(isLeftHandle.value, currentTrimIn.value, currentTrimOut.value) },
            onDrag = { change, dragAmount ->
                if (trackWidthPx <= 0f) return@detectDragGestures
                val timeDelta = (dragAmount.x / trackWidthPx * durationMs).toLong()
                if (isLeftHandle.value) {
                    // A 50 px drag on a 500 px, 10000 ms track moves 1000 ms, and trim-in stays at
                    // most trim-out minus minGapMs.
                    val newValue = (currentTrimIn.value + timeDelta)
                        .coerceIn(0L, currentTrimOut.value - minGapMs)
                    onTrimInChange(newValue)
                } else {
                    // Trim-out stays at least minGapMs after trim-in and never passes durationMs.
                    val newValue = (currentTrimOut.value + timeDelta)
                        .coerceIn(currentTrimIn.value + minGapMs, durationMs)
                    onTrimOutChange(newValue)
                }
                change.consume()
            }
        )
    }
}
