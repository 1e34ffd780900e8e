/*
 * Closed set of load states for the category list: loading, loaded list, or error text.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

sealed class SoundCategoryUiState {
    object Loading : SoundCategoryUiState()
    data class Success(val categories: List<SoundCategory>) : SoundCategoryUiState()
    data class Error(val message: String) : SoundCategoryUiState()
}
