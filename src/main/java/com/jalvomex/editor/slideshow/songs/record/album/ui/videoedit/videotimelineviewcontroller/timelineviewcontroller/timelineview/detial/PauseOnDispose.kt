/*
 * Pauses the view model when a DisposableEffect returning this result leaves composition or
 * restarts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.runtime.DisposableEffectResult

class PauseOnDispose(
    private val viewModel: AdjustSpeedDetailViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.pause()
    }
}
