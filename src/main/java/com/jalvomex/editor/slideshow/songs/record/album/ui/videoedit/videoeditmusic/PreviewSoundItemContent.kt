/*
 * Draws one sound row in a lazy list preview. It takes the item at the given index and passes it
 * to SoundListItem, using fixed no-op preview callbacks for the click actions.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PreviewSoundItemContent(
    private val items: List<SoundItem>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must fall within items, or this lookup throws.
        val item = items[index]
        // In the preview, the item with id 2 is shown as playing and partly downloaded
        SoundListItem(
            sound = item,
            isDownloaded = item.isDownloaded,
            isPlaying = item.id == 2,
            downloadProgress = if (item.id == 2) 0.6f else 0f,
            onClick = PreviewEmptyAction1,
            onDownloadClick = PreviewEmptyAction2,
            onSelectClick = PreviewEmptyAction3
        )
    }
}
