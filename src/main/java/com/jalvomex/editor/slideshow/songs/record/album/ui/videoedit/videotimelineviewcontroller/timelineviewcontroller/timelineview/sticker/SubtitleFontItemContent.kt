/*
 * Renders one cell of a lazy grid of fonts in the same way as SubtitleEffectItemContent. It
 * fetches the item at the index, flags it selected when its id equals a non-null selectedFontId,
 * and passes SubtitleFontCell a SubtitleFontSelectAction.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

class SubtitleFontItemContent(
    private val items: List<TextFontItem>,
    private val selectedFontId: Int?,
    private val onFontSelected: (TextFontItem) -> Unit
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val id = item.id
        val isSelected = selectedFontId != null && id == selectedFontId
        // The action is remembered per callback and item, so recompositions reuse one action until
        // either of them changes.
        val onSelect = remember(onFontSelected, item) { SubtitleFontSelectAction(onFontSelected, item) }
        SubtitleFontCell(item, isSelected, onSelect)
    }
}
