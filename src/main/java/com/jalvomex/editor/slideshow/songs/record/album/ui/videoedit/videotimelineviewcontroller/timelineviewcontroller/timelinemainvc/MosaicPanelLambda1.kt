/*
 * Renders MosaicPanel in the Compose tooling preview, with false as its first argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun MosaicPanelLambda1() {

    // All four callbacks are empty lambdas, so interacting does nothing.
    MosaicPanel(false , {} , {} , {} , {})
}
