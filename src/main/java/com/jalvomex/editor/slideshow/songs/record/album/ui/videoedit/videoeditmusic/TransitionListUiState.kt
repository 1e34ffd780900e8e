/*
 * Models loading a list of transitions: in progress, loaded items on success, or an error message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

sealed class TransitionListUiState {
    object Loading : TransitionListUiState()
    /**
     * hasMore is false whenever the caller leaves it out.
     */
    data class Success(val items: List<TransitionItem>, val hasMore: Boolean = false) : TransitionListUiState()
    data class Error(val message: String) : TransitionListUiState()
}
