/*
 * Renders MosaicPanel in the Compose tooling preview with true as its first argument, unlike the
 * false preview.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun MosaicPanelLambda2() {

    // Every callback is an empty lambda.
    MosaicPanel(true , {} , {} , {} , {})
}
