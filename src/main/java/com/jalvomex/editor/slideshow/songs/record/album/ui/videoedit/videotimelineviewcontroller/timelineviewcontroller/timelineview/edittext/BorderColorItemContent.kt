/*
 * Draws one border colour cell and marks it selected when its position in PlayerColors equals the
 * shared index. A click stores that position and then reports the item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders one colour cell of the border colour row and writes clicks back to the shared
 * selectedIndex (the item's position in [PlayerColors]).
 */
@Composable
internal fun BorderColorItem(
    color: TextColorItem,
    selectedIndex: MutableIntState,
    onColorClick: (TextColorItem) -> Unit,
) {
    run {
        val item = color
        // An item missing from PlayerColors gets -1, so it shows as selected only while the shared
        // index is also -1.
        val index = PlayerColors.indexOf(item)
        val isSelected = selectedIndex.intValue == index
        val modifier = Modifier.padding(horizontal = 2.dp)
        // The click lambda is rebuilt only when one of these four keys changes.
        val onClick = remember(selectedIndex, index, onColorClick, item) {
            {
                selectedIndex.intValue = index
                onColorClick(item)
            }
        }
        ColorItemCell(item, isSelected, modifier, onClick)
    }
}
