/*
 * Names the three animation modes an image can have: NONE, START, END.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * Image animation type
 */
enum class ImageAnimationType {
    NONE,    // no animation
    START,
    END
}
