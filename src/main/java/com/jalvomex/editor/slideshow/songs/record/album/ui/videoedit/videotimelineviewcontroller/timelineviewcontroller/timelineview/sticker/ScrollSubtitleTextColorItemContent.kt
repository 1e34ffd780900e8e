/*
 * Draws one row of a lazy list of text colours: it takes the item at the given index and passes
 * its colour, a selected flag and a callback to ScrollStyleColorCircle.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

class ScrollSubtitleTextColorItemContent(
    private val items: List<TextColorItem>,
    private val selectedTextColorId: Int?,
    private val onTextColorSelected: (TextColorItem) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null selectedTextColorId selects no row; with it set to 5, only the item whose id is 5
        // is selected. The callback is remembered per handler and item, so recomposition reuses it
        // until either changes.
        ScrollStyleColorCircle(
            item.color,
            selectedTextColorId != null && item.id == selectedTextColorId,
            remember(onTextColorSelected, item) { { onTextColorSelected(item) } }
        )
    }
}
