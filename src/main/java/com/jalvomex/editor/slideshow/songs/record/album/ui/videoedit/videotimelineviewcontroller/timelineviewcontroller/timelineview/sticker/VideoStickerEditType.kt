/*
 * Names two edit kinds, video and sticker.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

enum class VideoStickerEditType {
    VIDEO,
    STICKER
}
