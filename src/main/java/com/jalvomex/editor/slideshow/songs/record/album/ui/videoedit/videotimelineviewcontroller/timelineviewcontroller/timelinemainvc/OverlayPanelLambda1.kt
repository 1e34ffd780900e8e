/*
 * Renders OverlayPanel in the Compose tooling preview, with both callback arguments as empty
 * lambdas.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun OverlayPanelLambda1() {

   OverlayPanel({} , {})

}
