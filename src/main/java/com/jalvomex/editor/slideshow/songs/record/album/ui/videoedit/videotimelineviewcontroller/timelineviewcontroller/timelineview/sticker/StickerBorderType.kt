/*
 * Four border kinds, whose ordinals follow their declaration order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

enum class StickerBorderType { SUBTITLE, SCROLL_TEXT, OVERLAY, FX }
