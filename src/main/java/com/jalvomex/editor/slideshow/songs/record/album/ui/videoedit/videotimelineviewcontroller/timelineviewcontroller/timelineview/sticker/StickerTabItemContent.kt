/*
 * Draws one tab in a lazy list, marking it selected when its id equals the stored selected id, and
 * binding its click callback to that tab.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class StickerTabItemContent(
    private val items: List<StickerPickerTab>,
    private val selectedTabId: Int,
    private val onTabClick: (StickerPickerTab) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        // Selection comes only from the id match, so several tabs sharing the selected id would
        // all show as selected.
        val isSelected = tab.id == selectedTabId
        val onClick = remember(onTabClick, tab) { { onTabClick(tab) } }
        StickerTabItem(tab = tab, isSelected = isSelected, onClick = onClick)
    }
}
