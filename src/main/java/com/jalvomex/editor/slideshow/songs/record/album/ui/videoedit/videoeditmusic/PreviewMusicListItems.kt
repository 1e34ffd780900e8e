/*
 * Draws one preview list row by casting the indexed item to MusicItem, mapping isDownloaded to a
 * status and rendering MusicListItem with empty actions.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class PreviewMusicListItems(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicItem
        // Only two statuses come out of this mapping: true gives Downloaded, false gives
        // NotDownloaded.
        val status = if (item.isDownloaded) MusicDownloadStatus.Downloaded else MusicDownloadStatus.NotDownloaded
        // Preview only: both actions do nothing
        val onClick = remember { {} }
        val onDownload = remember { {} }
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicListItem(
            item = item,
            downloadStatus = status,
            onClick = onClick,
            onDownload = onDownload,
        )
    }
}
