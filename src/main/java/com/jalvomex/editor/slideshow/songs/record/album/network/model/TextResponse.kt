package com.jalvomex.editor.slideshow.songs.record.album.network.model

/**
 * 音频转文字响应数据
 */
data class TextResponse (
    val text: String = "",
    val type: String = "auto",
    val start_time: Int = 0,
    val end_time: Int = 0,
    val words: List<TextWordResponse> = emptyList()
)
