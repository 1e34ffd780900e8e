package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview only: every callback is a no-op and no edit state is wired, so it shows just the stacked
 * layout of nav bar, filler and toolbars.
 */
@Composable
@Preview
private fun VideoEditScreenClipToolbarPreview() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(editBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VideoEditNavBar(
            canUndo = false,
            onBack = {},
            onNext = {},
        )
        // Takes the remaining height between the nav bar and the toolbars
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // These three flags are passed by position, so their order must follow
        // VideoActionToolsBar's parameter order.
        VideoActionToolsBar(
            true,
            false,
            false,
            onClipToolClick = {},
            onTrimTextToolClick = {},
            onAlignTextToolClick = {},
        )
        // Renders the clip toolbar with no clip selected.
        VideoEditClipToolbar(
            selectedClip = null,
            onClipToolSelected = {},
            onCropReset = {},
        )
    }
}
