/*
 * Provides a composable lambda that shows VideoEditForTimelineView without any data.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.Composable

/**
 * Passes three empty lists, a clip duration of zero, a 30-second viewport and muted audio.
 */
internal val VideoEditForTimelineViewLambda: @Composable () -> Unit = {
    VideoEditForTimelineView(emptyList(), emptyList(), emptyList(), clipDurationSeconds = 0f, visibleSecondsInViewport = 30f, isMuted = true)
}
