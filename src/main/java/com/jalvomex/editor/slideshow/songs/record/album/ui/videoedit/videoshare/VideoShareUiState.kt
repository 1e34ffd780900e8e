/*
 * Immutable state holding the video path, videoWHRate, and gallery-save progress flags.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

data class VideoShareUiState(
    val videoPath: String = "",
    val videoWHRate: Float = 0f,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false
)
