/*
 * Holds three composable lambdas as fields of a single object, so each is built once and reused
 * rather than rebuilt on every recomposition. None of them takes arguments or captures state. Two
 * of them call ExportSettingsSheet and ExportingOverlay with fixed values and empty callbacks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared composable lambdas of the export sheet that capture nothing. */
@Suppress("unused")
object ComposableSingletonsVideoEditExportSheetKt {
  /**
   * Draws a 20 dp close icon in a fixed dark grey, and the description gives screen readers a
   * label.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "关闭",
      tint = Color(0xFF393939),
      modifier = Modifier.size(20.dp),
    )
  }
  /**
   * Both handlers are empty, so nothing the sheet reports is acted on.
   */
  internal val lambda_2: @Composable () -> Unit = {
    ExportSettingsSheet({ }, { _, _ -> })
  }
  /**
   * The first argument is fixed at 0.45f and the callback does nothing, so nothing here changes it
   * at run time.
   */
  internal val lambda_3: @Composable () -> Unit = {
    ExportingOverlay(0.45f, { })
  }
}
