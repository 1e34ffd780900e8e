/*
 * Holds one composable lambda that lays out VideoShareContent inside a Column, using a fixed
 * video-type state and an empty handler for every callback, so the content can render without a
 * view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

internal object ComposableSingletonsVideoShareScreenKt {
    /** Share content in a default video state, with no-op callbacks. */
    @JvmField
    val lambda1: @Composable () -> Unit = {
        Column {
            val state = VideoShareUiState(
                ShareMediaType.VIDEO,
                "",
                0.5625f,
                null,
                false,
                true
            )
            // All seven callbacks are empty lambdas, so any action in this content does nothing.
            VideoShareContent(state, {}, {}, {}, {}, {}, {}, {})
        }
    }
}
