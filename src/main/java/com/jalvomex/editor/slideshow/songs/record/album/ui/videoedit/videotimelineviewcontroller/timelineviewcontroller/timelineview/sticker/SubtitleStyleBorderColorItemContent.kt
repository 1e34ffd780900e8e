/*
 * Draws one border color swatch for a lazy list index, highlighting it when its id matches
 * selectedBorderColorId and passing the tapped TextColorItem to onBorderColorSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

internal class SubtitleStyleBorderColorItemContent(
    private val items: List<TextColorItem>,
    private val selectedBorderColorId: Int?,
    private val onBorderColorSelected: (TextColorItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // When selectedBorderColorId is null, no swatch is highlighted; when it is 3, only items
        // with id 3 are.
        StyleColorCircle(
            color = item.color,
            isSelected = selectedBorderColorId != null && item.id == selectedBorderColorId,
            onClick = { onBorderColorSelected(item) },
        )
    }
}
