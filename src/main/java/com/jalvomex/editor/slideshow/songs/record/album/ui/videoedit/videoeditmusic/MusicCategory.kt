package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

// 音乐分类模型
data class MusicCategory(
    val id: Int,
    val name: String,
    val iconUrl: String,
    val desc: String = "",
    val verCode: Int = 0
)
