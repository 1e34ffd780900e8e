package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes taps so they do not reach the content behind the loading overlay.
val aiWritingLoadingPointerHandler: PointerInputEventHandler =
    PointerInputEventHandler { detectTapGestures(onTap = {}) }
