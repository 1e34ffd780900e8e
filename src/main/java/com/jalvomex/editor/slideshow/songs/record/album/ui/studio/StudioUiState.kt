/*
 * Models the studio screen's display states: loading, loaded items of any type, empty, or an error
 * with a message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

sealed class StudioUiState {
    data object Loading : StudioUiState()
    data class Success(val items: List<Any>) : StudioUiState()
    data object Empty : StudioUiState()
    data class Error(val message: String) : StudioUiState()
}
