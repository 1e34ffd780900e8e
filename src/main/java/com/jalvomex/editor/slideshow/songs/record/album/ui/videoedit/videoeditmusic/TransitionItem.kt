/*
 * Describes one transition by id and name; cover URL, download URL and duration have defaults.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class TransitionItem(
    val id: Int,
    val name: String,
    val coverUrl: String = "",
    val downloadUrl: String = "",
    val duration: Float = 0f
)
