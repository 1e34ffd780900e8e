/*
 * Holds one color choice and whether it is currently selected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.ui.graphics.Color

data class DrawingColorItem(
    val color: Color,
    val isSelected: Boolean = false,
)
