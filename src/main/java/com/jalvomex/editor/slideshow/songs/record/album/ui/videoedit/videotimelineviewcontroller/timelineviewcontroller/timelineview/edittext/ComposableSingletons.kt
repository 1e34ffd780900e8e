/*
 * Holds one prebuilt composable lambda that draws an 83 dp font picker strip: a store button
 * followed by font cells in a horizontal scrolling row, with every click handler left empty.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

object `ComposableSingletons$TextFontPanelKt` {
    /**
     * Being an object property, this lambda is created once and takes no parameters, so its list
     * and callbacks never vary between uses.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(83.dp).background(PanelBgColor),
            contentAlignment = Alignment.TopStart,
        ) {
            // The store button comes first, followed by the bundled font and the local fonts
            val data =
                listOf(
                    TextFontItem(-1, "", isStore = true),
                    TextFontItem(0, "Acme-Regular", R.drawable.bg_font_0, null, true),
                ) + LocalFontItems
            LazyRow(
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
            ) {
                // Indices follow the combined list: 0 is the store entry, 1 the bundled font, and
                // LocalFontItems start at 2.
                itemsIndexed(data) { index, item ->
                    val modifier = Modifier.padding(end = 8.dp)
                    // The branch tests isStore rather than position.
                    if (item.isStore) {
                        FontStoreButton(modifier, {})
                    } else {
                        // The second argument is true only at index 1, the bundled font.
                        FontItemCell(item, index == 1, modifier, {})
                    }
                }
            }
        }
    }
}
