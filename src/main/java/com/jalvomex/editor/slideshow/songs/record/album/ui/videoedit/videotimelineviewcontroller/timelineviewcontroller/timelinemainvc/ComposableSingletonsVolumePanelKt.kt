/*
 * Holds one composable lambda in an object, so the close icon it draws is built once and reused
 * across compositions without capturing any state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/** Shared composable lambdas of the volume panel that capture nothing. */
@Suppress("unused")
object ComposableSingletonsVolumePanelKt {
  /**
   * Color.Unspecified applies no tint, so the drawable keeps its own colors at 24 dp, unlike the
   * tinted icons in the other objects.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_main_interface_close),
      contentDescription = "关闭",
      tint = Color.Unspecified,
      modifier = Modifier.size(24.dp),
    )
  }
}
