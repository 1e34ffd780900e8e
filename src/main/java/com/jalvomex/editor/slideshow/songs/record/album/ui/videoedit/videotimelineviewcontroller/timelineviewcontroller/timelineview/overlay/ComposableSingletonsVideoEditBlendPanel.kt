/*
 * Holds one composable lambda that shows VideoEditBlendPanel filling its space over a solid
 * background color.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$VideoEditBlendPanelKt` {
    /**
     * 3 and 0.8f go in positionally; the remembered no-op keeps onModeSelected the same instance
     * across recompositions and ignores mode picks.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        val onModeSelected = remember<(OverlayBlendMode) -> Unit> { { } }
        kotlin.run { VideoEditBlendPanel(3, 0.8f, onModeSelected, modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF09090A))) }
    }
}
