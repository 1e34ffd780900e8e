/*
 * Keeps one composable lambda that shows a DrawingBoard filling all available space, backed by its
 * own state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize

internal object `ComposableSingletons$DrawingBoardKt` {
    /**
     * remember keeps one DrawingBoardState, built with 8f, across recompositions instead of
     * creating a new one on each run.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        val drawingBoardState = remember { DrawingBoardState(8f) }
        kotlin.run { DrawingBoard(drawingBoardState, Modifier.fillMaxSize()) }
    }
}
