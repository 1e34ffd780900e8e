/*
 * Records the overlay clip speed in the UI state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

// 应用叠加片段速度
internal fun VideoEditViewModel.applyOverlayClipSpeed(speed: Float) {
    // The speed is stored as given, with no range check, and all other state fields keep their
    // values.
    _uiState.update { it.copy(panelOverlaySpeed = speed) }
}
