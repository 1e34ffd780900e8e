package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

/**
 * One sticker cell of the picker: an asset path (`sticker/...`) or a file path, from tab [tabId]
 * (see [StickerTabId]); a custom photo sticker carries the photo tab's id in [id].
 */
data class StickerPickerItem(
    val id: Int = 0,
    val tabId: Int = id,
    val imagePath: String,
    val isFromAssets: Boolean = false,
    val isGif: Boolean = false,
    val isNew: Boolean = false,
    val isCustom: Boolean = false,
) {
    /** Read by the grid and the add action: the path is inside the app's assets. */
    val isAsset: Boolean get() = isFromAssets
}
