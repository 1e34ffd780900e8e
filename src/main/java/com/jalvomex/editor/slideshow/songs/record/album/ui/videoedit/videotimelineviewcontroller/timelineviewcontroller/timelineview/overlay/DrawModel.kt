/*
 * Holds a stroke's points, brush size and eraser flag; the defaults give an empty, zero-width pen
 * stroke.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

data class DrawModel(
    val pointList: List<DrawPoint> = emptyList(),
    val paintSize: Float = 0f,
    val isEraser: Boolean = false
)
