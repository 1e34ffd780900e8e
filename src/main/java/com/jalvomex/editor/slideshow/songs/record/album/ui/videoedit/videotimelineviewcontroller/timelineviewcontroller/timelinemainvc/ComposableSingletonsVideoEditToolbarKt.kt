package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable

/** Shared composable lambdas of the edit toolbar that capture nothing. */
@Suppress("unused")
object ComposableSingletonsVideoEditToolbarKt {
  /**
   * Uses the shared l1ToolItems with MUSIC passed in, and the callback ignores every event.
   */
  internal val lambda_1: @Composable () -> Unit = {
    VideoEditToolbar(l1ToolItems, VideoEditTool.MUSIC, { })
  }
}
