/*
 * Describes one font choice: an id and name, an optional preview drawable and font path, and
 * default and store flags.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

data class TextFontItem(
    val id: Int,
    val fontName: String,
    val fontImageRes: Int? = null,
    val fontPath: String? = null,
    val isDefault: Boolean = false,
    val isStore: Boolean = false,
)
