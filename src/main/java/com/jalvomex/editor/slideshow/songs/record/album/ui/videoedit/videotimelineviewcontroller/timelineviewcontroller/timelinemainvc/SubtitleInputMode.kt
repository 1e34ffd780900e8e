package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * Input mode for subtitles.
 */
enum class SubtitleInputMode {
    /**
     * Renaming or reordering these constants changes their name() and ordinal() values.
     */
    SUBTITLE,      // Regular subtitles
    SCROLL_TEXT    // Scrolling text
}
