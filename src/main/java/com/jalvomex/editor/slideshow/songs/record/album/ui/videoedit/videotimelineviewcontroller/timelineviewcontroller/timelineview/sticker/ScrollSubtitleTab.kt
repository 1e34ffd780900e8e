/*
 * Three tab values, whose ordinals follow their declaration order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

internal enum class ScrollSubtitleTab {
    KEYBOARD,
    STYLE,
    FONTS
}
