/*
 * Represents music category loading as in progress, succeeded with a list of categories, or failed
 * with a message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

// 音乐分类 UI 状态
sealed class MusicCategoryUiState {
    object Loading : MusicCategoryUiState()
    data class Success(val categories: List<MusicCategory>) : MusicCategoryUiState()
    data class Error(val message: String) : MusicCategoryUiState()
}
