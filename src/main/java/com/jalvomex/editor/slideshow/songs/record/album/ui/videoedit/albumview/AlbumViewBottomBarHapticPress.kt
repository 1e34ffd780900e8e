/*
 * Begins a drag on long press: it vibrates, marks this index as dragged and zeroes the offset that
 * the move and end handlers then update.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class AlbumViewBottomBarHapticPress(
    private val haptic: HapticFeedback,
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffsetX: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        draggingIndex.value = index
        dragOffsetX.value = 0f
    }
}
