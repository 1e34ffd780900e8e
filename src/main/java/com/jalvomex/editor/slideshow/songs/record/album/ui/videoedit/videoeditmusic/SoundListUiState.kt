/*
 * States of a sound list: loading, loaded items with a more-pages flag, or an error message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

sealed class SoundListUiState {
    object Loading : SoundListUiState()
    data class Success(
        val items: List<SoundItem>,
        val hasMore: Boolean = false
    ) : SoundListUiState()
    data class Error(val message: String) : SoundListUiState()
}
