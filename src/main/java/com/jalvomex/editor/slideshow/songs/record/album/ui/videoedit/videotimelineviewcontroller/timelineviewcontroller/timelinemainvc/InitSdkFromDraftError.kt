/*
 * Puts a toast message with the exception's text into UI state when loading a draft fails.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

internal suspend fun VideoEditViewModel.initSdkFromDraftError(e: Exception) {
    _uiState.update { it.copy(
        toastMessage = "草稿加载失败：${e.message}"
    ) }
}
