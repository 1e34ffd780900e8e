package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 历史音乐数据Bean
 */
data class HistoryMusicBean(
    val id: Int,
    val name: String,
    val filePath: String,
    val duration: Float = 0f,
    val coverUrl: String = "",
    val author: String = ""
)
