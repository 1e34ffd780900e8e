/*
 * Three aspect ratios, each carrying its width:height label text for display.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

enum class RatioType(val displayText: String) {
    SQUARE("1:1"),
    LANDSCAPE("16:9"),
    PORTRAIT("9:16"),
}
