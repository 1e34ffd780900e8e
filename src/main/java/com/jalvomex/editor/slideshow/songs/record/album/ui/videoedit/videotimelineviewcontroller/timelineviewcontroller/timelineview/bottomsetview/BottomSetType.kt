/*
 * Kinds of timeline element the bottom panel can serve; BottomSetState.type holds one of them and
 * defaults to MUSIC.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

enum class BottomSetType {
    MUSIC,
    AUDIO,
    SOUND,
    VIDEO_CLIP,
    TEXT,
    TEXT_BORDER,
    STICKER,
    FX,
    MOSAIC,
    DRAWING,
    DRAWING_EMPTY,
    SCROLL_TEXT,
    OVERLAY_IMAGE,
    OVERLAY_VIDEO,
    LIVE_MODE
}
