/*
 * Renders one entry of an indexed lazy list as a ColorItemCell, looking the entry up by index in
 * the captured list. Selection depends on position alone.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * itemsIndexed 의 항목 콘텐츠: 첫 번째 항목을 선택 상태로 하여 ColorItemCell 을 표시.
 */
internal class TextColorItemsIndexedItem(
    private val items: List<TextColorItem>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside the captured list.
        val item = items[index]
        // With three items, only index 0 is selected, whatever its contents.
        val isSelected = index == 0

        ColorItemCell(
            item,
            isSelected,
            Modifier.padding(horizontal = 2.dp),
            {
            },
        )
    }
}
