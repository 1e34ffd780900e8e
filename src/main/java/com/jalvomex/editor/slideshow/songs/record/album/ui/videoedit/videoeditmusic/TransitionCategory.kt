package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * Transition category config.
 */
data class TransitionCategory(
    val id: Int,
    val name: String,
    val iconUrl: String,
    val desc: String = ""
)
