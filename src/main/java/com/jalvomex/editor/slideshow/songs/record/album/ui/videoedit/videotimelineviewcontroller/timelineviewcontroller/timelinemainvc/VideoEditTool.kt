/*
 * Names seventeen editing tools as plain enum constants that carry no data, with ordinals in the
 * order they are declared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

enum class VideoEditTool {
    OVERLAY, CUSTOM_WATERMARK, MUSIC, TEXT, STICKER, CANVAS, ADJUST, EFFECT, MOSAIC, DRAWING, THEME, VIDEO_EDIT, DUB, ORIGINAL_SOUND, TRANSITION, REMOVE_BACKGROUND, FILTER
}
