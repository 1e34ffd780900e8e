/*
 * Draws a fixed, display-only color strip: a dark 60dp bar holding a horizontally scrolling row of
 * square swatches, one for each entry in PlayerColors. The lambda lives in an object field, so
 * every caller gets the same instance.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Fully opaque background for the whole strip; the swatches are drawn over it.
 */
private val PanelBgColor = Color(0xFF161719)

// Static composable content of the text color panel: a horizontal strip of player colors.
internal object TextColorPanelLambda1 {
    internal val lambda1: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(PanelBgColor)
        ) {
            // The 60dp height minus 12dp of vertical padding leaves 48dp, which fits the 36dp
            // swatches.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
            ) {
                val colors = PlayerColors
                // The index is unused. An empty list leaves only the bare background.
                itemsIndexed(colors) { _, color ->
                    // One swatch per available color
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(color.color)
                    )
                }
            }
        }
    }
}
