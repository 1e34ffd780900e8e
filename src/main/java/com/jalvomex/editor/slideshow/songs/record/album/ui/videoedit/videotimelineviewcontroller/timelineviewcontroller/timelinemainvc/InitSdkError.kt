/*
 * Shows a toast with the exception's message after SDK initialisation fails, leaving other UI
 * state unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

internal suspend fun VideoEditViewModel.applyInitSdkError(e: Exception) =
    _uiState.update {
        it.copy(
            toastMessage = "初始化失败：${e.message}"
        )
    }
