/*
 * Models three states of the music list: loading, a loaded list with a flag for more items, and a
 * failure carrying a message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * UI States cho Music List
 */
sealed class MusicListUiState {
    object Loading : com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicListUiState()
    data class Success(
        val items: kotlin.collections.List<com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicItem>,
        val hasMore: kotlin.Boolean = false
    ) : com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicListUiState()
    data class Error(val message: kotlin.String) : com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicListUiState()
}
