/*
 * Lists the tool modes, ranging from overlay edits such as subtitle, sticker and mosaic to clip
 * operations like trim, split and reverse.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

enum class VideoStickerProMode {
    SUBTITLE, STICKER, EFFECT, MOSAIC, DRAWING, SCROLL_SUBTITLE, OVERLAY, SPEED,
    TRIM, SPLIT, SWITCH_OVERLAY, VOLUME, ADJUST, TRANSITION, REVERSE, ROTATE, COPY, DELETE, SORTING,
    FILTER, TEXT, MUSIC, STICKER_VIDEO, CUSTOM_WATERMARK, ZOOM, OVERTURN, DURATION,
    PIC_ZOOM, IMAGE_ANIMATION
}
