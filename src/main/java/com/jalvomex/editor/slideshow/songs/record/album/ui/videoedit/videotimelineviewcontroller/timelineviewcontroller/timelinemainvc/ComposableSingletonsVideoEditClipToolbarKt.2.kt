package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable

/** Shared composable lambdas of the clip toolbar that capture nothing. */
@Suppress("unused")
object ComposableSingletonsVideoEditClipToolbarKt {
  /**
   * Renders nothing; every caller that needs an empty slot shares this one instance.
   */
  internal val lambda_1: @Composable () -> Unit = { }
}
