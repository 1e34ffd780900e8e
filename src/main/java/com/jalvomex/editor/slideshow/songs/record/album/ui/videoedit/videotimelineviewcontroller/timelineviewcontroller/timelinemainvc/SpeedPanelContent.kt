/*
 * Shows the speed panel for overlay clips inside an animated-visibility scope, and sends each
 * speed the user picks to the view model's overlay-speed setter.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

internal class SpeedPanelContent(
    private val viewModel: VideoEditViewModel,
    private val uiState: State<VideoEditUiState>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Reading uiState through the delegate subscribes this composable to it, so a new
        // panelOverlaySpeed redraws the panel.
        val currentUiState by uiState
        SpeedPanel(
            currentUiState.panelOverlaySpeed,
            { viewModel.setOverlayClipSpeed(it) },
            isOverlay = true,
        )
    }
}
