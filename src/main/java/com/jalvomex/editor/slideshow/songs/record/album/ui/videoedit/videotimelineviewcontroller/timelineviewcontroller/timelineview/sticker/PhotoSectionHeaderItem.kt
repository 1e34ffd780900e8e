/*
 * Composes a grid header for one photo section, showing its dateTitle through PhotoSectionHeader.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class PhotoSectionHeaderItem(
    private val section: PhotoSection,
) {

    /**
     * Only section.dateTitle reaches PhotoSectionHeader, and the scope is not passed on.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        PhotoSectionHeader(title = section.dateTitle)
    }
}
