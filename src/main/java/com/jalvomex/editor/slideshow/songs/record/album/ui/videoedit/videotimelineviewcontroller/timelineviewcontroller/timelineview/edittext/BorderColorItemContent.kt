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
 * Renders one colour cell in a lazy list and writes clicks back to the shared selectedIndex.
 */
class BorderColorItemContent(
    private val items: List<TextColorItem>,
    private val selectedIndex: MutableIntState,
    private val onColorSelected: (Color) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // No cell is highlighted when selectedIndex matches no item index, for example -1.
        val isSelected = selectedIndex.intValue == index
        val modifier = Modifier.padding(horizontal = 2.dp)
        // Keyed on everything the lambda captures, so it only changes when one of them does.
        val onClick = remember(selectedIndex, index, onColorSelected, item) {
            {
                selectedIndex.intValue = index
                onColorSelected(item.color)
            }
        }
        ColorItemCell(item, isSelected, modifier, onClick)
    }
}
