/*
 * Phases of a drawing gesture, declared so that the ordinals run Begin 0, Move 1, End 2.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

enum class DrawStatus {
    Begin,

    Move,

    End;
}
