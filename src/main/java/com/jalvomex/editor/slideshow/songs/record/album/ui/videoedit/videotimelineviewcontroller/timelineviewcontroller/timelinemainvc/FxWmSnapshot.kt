/*
 * Immutable value of a directory path, text, gravity, alpha and trackOut; data-class equality
 * compares all five fields.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

data class FxWmSnapshot(
    val dirPath: String,
    val text: String,
    val gravity: Int,
    val alpha: Float,
    val trackOut: Float
)
