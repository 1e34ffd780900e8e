/*
 * Defines five track kinds, each bound to one fixed Compose color.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.ui.graphics.Color

enum class StickerTrackType(val color: Color) {
    /**
     * Colors are ARGB literals, and the leading FF byte makes each one fully opaque.
     */
    STICKER(Color(0xFF228AF2)),
    EFFECT(Color(0xFFBD6CE6)),
    PIP(Color(0xFFD9CE7B)),
    DRAWING(Color(0xFF6E6CD9)),
    MOSAIC(Color(0xFF70C4E6))
}
