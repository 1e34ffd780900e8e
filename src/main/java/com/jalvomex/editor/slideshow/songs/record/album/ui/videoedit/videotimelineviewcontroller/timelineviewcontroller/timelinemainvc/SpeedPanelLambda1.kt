/*
 * Renders SpeedPanel in the Compose tooling preview with 1f first, two empty lambdas, and false
 * last.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun SpeedPanelLambda1() {

   SpeedPanel(1f , {} , {} , false)
}
