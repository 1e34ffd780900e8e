package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.ui.graphics.Color

/** Color callback that ignores the selected color. */
internal val DrawingPenChooseViewColorSink: (Color) -> Unit = {}
