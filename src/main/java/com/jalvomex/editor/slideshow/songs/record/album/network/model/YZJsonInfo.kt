package com.jalvomex.editor.slideshow.songs.record.album.network.model

/**
 * 素材包信息
 */
data class YZJsonInfo(
    val url: String? = null,
    val s: Int? = null
)
