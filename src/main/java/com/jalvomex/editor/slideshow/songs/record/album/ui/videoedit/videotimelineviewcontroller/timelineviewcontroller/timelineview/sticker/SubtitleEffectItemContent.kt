/*
 * Renders one cell of a lazy grid of text effects. It looks up the item at the grid index and
 * marks it selected when its id matches selectedEffectId. It then hands SubtitleEffectCell a
 * remembered SubtitleEffectSelectAction that reports the item to onEffectSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

class SubtitleEffectItemContent(
    private val items: List<TextEffectItem>,
    private val selectedEffectId: Int?,
    private val onEffectSelected: (TextEffectItem) -> Unit
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val id = item.id
        // A null selectedEffectId leaves every cell unselected.
        val isSelected = selectedEffectId != null && id == selectedEffectId
        val onSelect = remember(onEffectSelected, item) { SubtitleEffectSelectAction(onEffectSelected, item) }
        SubtitleEffectCell(item, isSelected, onSelect)
    }
}
