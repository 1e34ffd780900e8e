/*
 * Lists the three tabs of a drawing tool: pen, effect and eraser.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

enum class SelectedDrawingTabType {
    Pen, Effect, Eraser
}
