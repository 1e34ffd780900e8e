package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/** Waits for the first pointer down on a grid item, also accepting already consumed events. */
internal suspend fun AwaitPointerEventScope.awaitVideoGridItemFirstDown(): PointerInputChange = awaitFirstDown(
    requireUnconsumed = false
)
