/*
 * Holds one music track's id, text, URLs, duration and download flag; only id and name are
 * required.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class MusicItem(
    val id: Int,
    val name: String,
    val author: String = "",
    val coverUrl: String = "",
    val previewUrl: String = "",
    val downloadUrl: String = "",
    val duration: Float = 0f,
    val isDownloaded: Boolean = false,
)
