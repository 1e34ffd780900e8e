/*
 * Three text alignment choices; in declared order their ordinals are CENTER 0, RIGHT 1 and LEFT 2.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

enum class EditTextAlignmentType{
    CENTER,
    RIGHT,
    LEFT
}
