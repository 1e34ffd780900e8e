/*
 * Scrolls opposite to the drag delta so content follows the finger: a +12 px drag scrolls −12.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy

suspend fun dragScroll(scrollState: ScrollState, dragAmount: Float) {
    scrollState.scrollBy(-dragAmount)
}
