package com.jalvomex.editor.slideshow.songs.record.album.network.model

/**
 * 媒体文件信息
 */
data class YZMediaInfo(
    val r: String? = null,
    val w: Int? = null,
    val h: Int? = null,
    val url: String? = null,
    val s: Int? = null,
    val type: String? = null,
)
