/*
 * Converts a dp offset to an absolute whole-pixel scroll position, floored at 0, and keeps the
 * shared flag true only while that scroll runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

suspend fun programmaticScrollTo(
    scrollState: ScrollState,
    density: Density,
    programmaticScrolling: MutableState<Boolean>,
    newScrollDp: Float
) {
    programmaticScrolling.value = true
    try {
        scrollState.scrollTo(with(density) { newScrollDp.dp.roundToPx() }.coerceAtLeast(0))
    } finally {
        // Runs even when the scroll is cancelled or throws, so the flag never stays set.
        programmaticScrolling.value = false
    }
}
