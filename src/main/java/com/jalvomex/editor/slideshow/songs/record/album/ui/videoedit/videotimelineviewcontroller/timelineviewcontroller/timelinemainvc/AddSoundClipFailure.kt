/*
 * Reports a failed sound-clip add by putting a toast, built from the exception's message, into the
 * UI state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * 添加音效 clip 的失败处理逻辑。
 * 更新 UI 显示错误消息。
 */
internal fun VideoEditViewModel.addSoundClipFailure(e: Exception) {
    _uiState.update {
        it.copy(toastMessage = "添加音效失败：${e.message}")
    }
}
