package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

/**
 * Defines the card size variants used in the Tools screen grid.
 */
enum class ToolCardSize(val height: Int) {
    /** Large card — 173 height. */
    LARGE(173),

    /** Medium card — 162 height. */
    MEDIUM(162)
}
