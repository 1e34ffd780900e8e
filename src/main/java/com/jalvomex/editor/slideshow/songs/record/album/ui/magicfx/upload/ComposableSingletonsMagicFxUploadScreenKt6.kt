/*
 * Renders a fixed, non-interactive arrangement of the upload screen's pieces on a full-screen
 * black box. A frame upload section fills the background, a top bar holds a back icon button, and
 * a disabled start button is pinned to the bottom. Every callback is an empty lambda, so taps
 * change nothing. The outer Box draws its children in declaration order, so the bar and start
 * button sit above the frame section.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Sample frame upload layout with a back button on top and the start button at the bottom. */
object ComposableSingletonsMagicFxUploadScreenKt6 {
    @Composable
    operator fun invoke() {
        // Non-premium state whose videoDurationLabel holds a sentence rather than a time value;
        // FrameUploadSection gets it only through state.
        val state = MagicFxUploadUiState(
            isPremiumUser = false,
            videoDurationLabel = "The first photo slowly fades into the second photo."
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // The card size is fixed at 164 by 107 dp, and durationTemplate is passed through
            // exactly as written.
            FrameUploadSection(
                state = state,
                durationTemplate = "Frame \u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u53d1 \u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u53d1",
                cardWidth = 164.dp,
                cardHeight = 107.dp,
                onAddPhoto = {},
                onChangePhoto = {},
                onDeletePhoto = {},
                onChangeInterval = {},
                onSecondaryDurationChange = {},
            )
            // Its own TopCenter alignment overrides the outer TopStart, giving a full-width 56 dp
            // bar with the icon vertically centred at its start edge.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The icon content is the shared lambda_13 from
                // ComposableSingletonsMagicFxUploadScreenKt.
                IconButton(
                    onClick = {},
                    content = ComposableSingletonsMagicFxUploadScreenKt.lambda_13,
                )
            }
            // Shown disabled with the progress state on, and lifted 28 dp off the bottom edge.
            StartButton(
                enabled = false,
                startTemplate = "10",
                isProgressStateEnabled = true,
                onClick = {},
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 34.dp, vertical = 28.dp),
            )
        }
    }
}
