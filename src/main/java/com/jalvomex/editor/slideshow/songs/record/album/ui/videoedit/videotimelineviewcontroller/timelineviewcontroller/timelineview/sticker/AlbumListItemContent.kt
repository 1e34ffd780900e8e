/*
 * Composes one lazy-list album row by index and sends that row's click to onAlbumClick with its
 * album.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Renders one album row followed by a 0.5dp AlbumDividerColor divider line.
class AlbumListItemContent(
    private val items: List<AlbumItem>,
    private val onAlbumClick: (AlbumItem) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since an out-of-range index throws from the list
        // access.
        val item = items[index]
        // The click lambda captures this item, so the callback receives the album shown in this
        // row.
        AlbumRow(
            item = item,
            onClick = { onAlbumClick(item) },
        )
        // Hairline divider under each row
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(AlbumDividerColor)
        )
    }
}
