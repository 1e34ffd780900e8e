@file:JvmName("TimelineScrollStateKt")

package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Create and remember the screen-wide timeline scroll state. Survives config changes via
 * [rememberSaveable].
 */
@Composable
fun rememberTimelineScrollState(initial: Int = 0): TimelineScrollState =
    rememberSaveable(saver = TimelineScrollState.Saver) { TimelineScrollState(initial) }
