/*
 * Gives the history music list one of three states: loading, empty, or a loaded item list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * UI状态管理
 */
sealed class HistoryMusicUiState {
    object Loading : HistoryMusicUiState()
    object Empty : HistoryMusicUiState()
    data class Success(val items: List<HistoryMusicBean>) : HistoryMusicUiState()
}
