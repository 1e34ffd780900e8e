/*
 * Draws one text color swatch for a lazy list index, highlighting it when its id equals
 * selectedTextColorId and sending the tapped TextColorItem to onTextColorSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

internal class SubtitleStyleColorItemContent(
    private val items: List<TextColorItem>,
    private val selectedTextColorId: Int?,
    private val onTextColorSelected: (TextColorItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null selectedTextColorId highlights nothing; id 5 against a selection of 5 is
        // highlighted.
        StyleColorCircle(
            color = item.color,
            isSelected = selectedTextColorId != null && item.id == selectedTextColorId,
            onClick = { onTextColorSelected(item) },
        )
    }
}
