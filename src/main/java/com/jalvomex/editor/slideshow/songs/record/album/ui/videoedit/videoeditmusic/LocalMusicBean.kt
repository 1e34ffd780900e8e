package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 本地音乐包
 */
data class LocalMusicBean(
    val id: Long,                   // 音乐ID
    val title: String,              // 音乐标题
    val artist: String = "",        // 艺术家
    val duration: Long = 0L,        // 时长
    val filePath: String,           // 文件路径
    val albumArt: String? = null,   // 专辑封面路径
    val isImported: Boolean = false // 是否已导入到应用
)
