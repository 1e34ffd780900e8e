/*
 * Models loading transition categories as one of three states: in progress, a category list on
 * success, or an error message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

sealed class TransitionCategoryUiState {
    object Loading : TransitionCategoryUiState()
    data class Success(val categories: List<TransitionCategory>) : TransitionCategoryUiState()
    data class Error(val message: String) : TransitionCategoryUiState()
}
