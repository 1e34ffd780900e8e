package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * Fx effect item
 */
data class FxEffectItem(
    val title: String,
    val fxPath: String,
    val iconUrl: String? = null,
    val localIconPath: String? = null,
    val isLocal: Boolean = false,
    val isDownloaded: Boolean = false,
    val isDownloading: Boolean = false,
    val downloadProgress: Float = 0f,
    val isPro: Boolean = false,
    val isSelected: Boolean = false
)
