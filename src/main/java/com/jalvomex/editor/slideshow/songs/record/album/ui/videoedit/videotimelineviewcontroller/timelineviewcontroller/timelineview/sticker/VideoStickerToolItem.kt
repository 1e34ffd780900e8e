/*
 * Holds one tool entry: its mode, its icon and label resource ids, an optional selected icon, and
 * its selected and disabled flags.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

data class VideoStickerToolItem(
    val mode: VideoStickerProMode,
    val iconRes: Int,
    val labelRes: Int,
    val isSelected: Boolean = false,
    val selectIconRes: Int? = null,
    val isDisable: Boolean = false
)
