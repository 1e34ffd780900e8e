/*
 * Four scroll direction constants, whose ordinals run from 0 to 3 in declared order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

enum class EditTextScrollDirection{
    RTL,
    LTR,
    DTU,
    UTD
}
