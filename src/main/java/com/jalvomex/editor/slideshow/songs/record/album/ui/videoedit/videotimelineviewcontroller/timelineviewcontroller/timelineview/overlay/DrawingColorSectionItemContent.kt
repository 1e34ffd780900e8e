/*
 * Renders one lazy-list item as a vertical column of up to two color circles, each 27 dp and
 * spaced 15 dp apart. Tapping a circle passes that circle's color to onColorSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class DrawingColorSectionItemContent(
    private val items: List<Pair<DrawingColorItem, DrawingColorItem?>>,
    private val onColorSelected: (Color) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The first circle is always drawn, and the second only when the pair's second entry is
        // non-null.
        val (first, second) = items[index]
        Column(verticalArrangement = Arrangement.spacedBy(15.dp)) {
            DrawingColorCircleItem(first, 27.dp) {
                onColorSelected(first.color)
            }
            second?.let { item ->
                DrawingColorCircleItem(item, 27.dp) {
                    onColorSelected(item.color)
                }
            }
        }
    }
}
