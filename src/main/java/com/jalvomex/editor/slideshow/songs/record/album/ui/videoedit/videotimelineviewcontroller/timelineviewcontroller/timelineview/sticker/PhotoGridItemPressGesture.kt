package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

// Press handler: waits until the press is released or cancelled, then ends the long-press preview.
internal fun awaitLongPressRelease(onLongPressEnd: () -> Unit): suspend PressGestureScope.(Offset) -> Unit = {
    tryAwaitRelease()
    onLongPressEnd()
}
