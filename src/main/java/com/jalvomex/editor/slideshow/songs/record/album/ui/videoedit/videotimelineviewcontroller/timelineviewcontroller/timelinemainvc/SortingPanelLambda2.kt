/*
 * Renders SortingPanel in the Compose tooling preview with an empty list and a null second
 * argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun SortingPanelLambda2() {

    // The first lambda ignores both of its parameters, and the last one is empty.
    SortingPanel( emptyList(), null , {_ , _ ->} , {})
}
