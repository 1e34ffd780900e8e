package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

/** One sampled point of a drawing stroke, in board pixels. */
data class DrawPoint(val x: Float, val y: Float)
