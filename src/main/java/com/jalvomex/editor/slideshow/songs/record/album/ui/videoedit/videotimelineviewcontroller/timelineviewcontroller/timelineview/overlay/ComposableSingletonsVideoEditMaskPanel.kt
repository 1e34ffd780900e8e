/*
 * Holds one composable lambda that shows VideoEditMaskPanel filling all available space.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$VideoEditMaskPanelKt` {
    /**
     * Passes 1, false and true positionally, with a remembered no-op callback that ignores mode
     * choices.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        val onModeSelected = remember<(OverlayMaskMode) -> Unit> { { } }
        kotlin.run { VideoEditMaskPanel(1, false, true, onModeSelected, modifier = Modifier.fillMaxSize()) }
    }
}
