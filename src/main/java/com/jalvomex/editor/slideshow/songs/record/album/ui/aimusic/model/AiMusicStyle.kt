/*
 * Holds one music style's fields, immutable and defaulting to empty strings or zero, so an
 * instance can be built with no arguments.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

data class AiMusicStyle(
    val id: Int = 0,
    val name: String = "",
    val des: String = "",
    val iconUrl: String = "",
    val iosIconUrl: String = "",
    val musicCount: Int = 0,
    val musicType: Int = 0,
    val isPro: Int = 0,
    val pubTime: String = "",
    val verCode: Int = 0
)
