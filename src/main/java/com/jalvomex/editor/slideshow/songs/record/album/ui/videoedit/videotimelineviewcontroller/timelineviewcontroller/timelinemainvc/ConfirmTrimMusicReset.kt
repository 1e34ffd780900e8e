/*
 * Closes the trim confirmation dialog and clears the clip it was showing, both in a single state
 * update.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * 关闭确认裁剪弹窗并清空其关联状态。
 */
internal fun VideoEditViewModel.confirmTrimMusicReset() {
    _uiState.update {
        it.copy(
            showConfirmTrimMusic = false,
            confirmTrimMusicClip = null
        )
    }
}
