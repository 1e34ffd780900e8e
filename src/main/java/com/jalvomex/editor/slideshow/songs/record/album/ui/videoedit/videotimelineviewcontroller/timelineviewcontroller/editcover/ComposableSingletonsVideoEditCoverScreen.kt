/*
 * Builds two fixed full-screen cover layouts, one per CoverMode, each stacking CoverTopBar above a
 * preview area that fills the remaining height; every callback is an empty lambda, so neither
 * layout holds or changes state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Lambda #1: video-mode cover layout with an empty black preview area
 */
val coverScreenLambda1: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxSize().background(CoverBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fixes the selected mode to VIDEO; onModeChanged does nothing, so the bar cannot switch
        // it.
        val mode = CoverMode.VIDEO
        CoverTopBar(
            selectedMode = mode,
            onModeChanged = { },
            onBack = { },
            onConfirm = { },
        )
        // weight(1f) gives this black box all the height left under the top bar.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth().background(Color.Black)
        )
    }
}

/**
 * Lambda #2: photo-mode cover layout with an empty photo preview area
 */
val coverScreenLambda2: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxSize().background(CoverBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Same structure as the video layout, but with PHOTO selected.
        val mode = CoverMode.PHOTO
        CoverTopBar(
            selectedMode = mode,
            onModeChanged = { },
            onBack = { },
            onConfirm = { },
        )
        // Passes a null width and a height of 9f/16f (0.5625), while weight(1f) fills the rest of
        // the column.
        PhotoPreviewArea(coverWidth = null, coverHeight = 9f / 16f, onSelectPhoto = { }, modifier = Modifier.weight(1f))
    }
}
