/*
 * Keeps two composable lambdas that take no arguments in one object, so each instance is built
 * once and shared. The first draws the back icon from a drawable resource. The second calls
 * VideoEditNavBar with fixed flags and empty callbacks.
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

/** Shared composable lambdas of the navigation bar that capture nothing. */
@Suppress("unused")
object ComposableSingletonsVideoEditNavBarKt {
  /**
   * The white tint replaces the drawable's own colors, and the icon is drawn at 20 dp with a label
   * for screen readers.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.btn_nav_back),
      contentDescription = "返回",
      tint = Color(0xFFFFFFFF),
      modifier = Modifier.size(20.dp),
    )
  }
  /**
   * Both boolean arguments are false and both callbacks do nothing, so taps have no effect here.
   */
  internal val lambda_2: @Composable () -> Unit = {
    VideoEditNavBar(false, false, { }, { })
  }
}
