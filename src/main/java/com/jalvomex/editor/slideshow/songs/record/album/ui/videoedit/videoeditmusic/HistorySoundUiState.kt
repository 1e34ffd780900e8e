/*
 * Gives the history sound list one of three states: loading, empty, or a loaded item list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * UI状态管理
 */
sealed class HistorySoundUiState {
    object Loading : HistorySoundUiState()
    object Empty : HistorySoundUiState()
    data class Success(val items: List<HistorySoundBean>) : HistorySoundUiState()
}
