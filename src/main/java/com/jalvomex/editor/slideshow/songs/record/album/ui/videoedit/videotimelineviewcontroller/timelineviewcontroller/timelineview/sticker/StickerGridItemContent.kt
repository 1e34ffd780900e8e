/*
 * Draws one lazy-grid cell: the item at the index, with a click callback bound to that item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class StickerGridItemContent(
    private val items: List<StickerPickerItem>,
    private val onItemClick: (StickerPickerItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        val item = items[index]
        // Keyed on both callback and item, so the bound lambda is rebuilt only when either one
        // changes.
        val onClick = remember(onItemClick, item) { { onItemClick(item) } }
        StickerGridItem(item = item, onClick = onClick)
    }
}
