package com.jalvomex.editor.slideshow.songs.record.album.network.model

// Property names match the JSON keys read by Gson.
data class YZVideoInfo(
    val r: String? = null,
    val w: Int? = null,
    val h: Int? = null,
    val url: String? = null,
    val s: Int? = null,
    val type: String? = null
)
