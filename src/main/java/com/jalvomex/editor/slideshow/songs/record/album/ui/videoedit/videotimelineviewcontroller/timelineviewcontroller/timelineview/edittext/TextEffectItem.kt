/*
 * Holds one text effect's display data, download state and flags.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * The defaults are status NEED_DOWNLOAD, isLocal false and progress 0f. Because all fields are
 * vals, changing progress needs copy(), and equality then treats the copy as a different item.
 */
data class TextEffectItem(
    val id: Int,
    val title: String,
    val fxPath: String? = null,
    val iconUrl: String? = null,
    val iconResId: Int? = null,
    val bgArgb: Long? = null,
    val status: DownloadStatus = DownloadStatus.NEED_DOWNLOAD,
    val isLocal: Boolean = false,
    val isVertical: Boolean = false,
    val isPro: Boolean = false,
    val progress: Float = 0f,
    val materialType: Int = 0,
)
