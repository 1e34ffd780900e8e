/*
 * Defines the five subtitle picker tabs, ordered as declared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

internal enum class SubtitlePickerTab {
    KEYBOARD,
    STYLE,
    EFFECTS,
    FONTS,
    ANIMATION,
}
