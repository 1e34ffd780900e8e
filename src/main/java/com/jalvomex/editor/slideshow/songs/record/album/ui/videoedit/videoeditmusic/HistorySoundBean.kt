package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 历史/其他音响数据Bean
 */
data class HistorySoundBean(
    val id: Int,
    val name: String,
    val filePath: String,
    val duration: Float = 0f
)
