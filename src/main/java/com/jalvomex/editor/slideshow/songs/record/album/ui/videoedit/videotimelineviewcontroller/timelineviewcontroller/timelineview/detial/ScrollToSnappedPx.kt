/*
 * Animates the scroll to an absolute pixel position rather than jumping, as used for ruler
 * snapping.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState

suspend fun scrollToSnappedPx(scrollState: ScrollState, snappedPx: Int) {
    scrollState.animateScrollTo(snappedPx)
}
