package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/** 音乐库列表项。 */
data class SoundItem(
    val id: Int,
    val name: String,
    val coverUrl: String = "",
    val previewUrl: String = "",
    val downloadUrl: String = "",
    val duration: Float = 0f,
    val isDownloaded: Boolean = false
)
