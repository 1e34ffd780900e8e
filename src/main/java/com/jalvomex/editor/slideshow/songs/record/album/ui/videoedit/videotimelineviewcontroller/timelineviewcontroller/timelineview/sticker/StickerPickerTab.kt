package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

/** Tab data: icon drawable or icon file path. */
data class StickerPickerTab(
    val id: Int,
    val iconResId: Int? = null,
    val iconFilePath: String? = null,
    val isSelected: Boolean = false
)
