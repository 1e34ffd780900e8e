/*
 * Resizes an AspectRatioFrameLayout to match each video size the player reports, using the width,
 * height and pixel aspect ratio.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.ui.AspectRatioFrameLayout

class VideoPreviewAspectRatioListener(
    private val layout: AspectRatioFrameLayout,
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // This runs again on every size change, so the layout follows the latest reported
        // dimensions.
        layout.setAspectRatio(
            VideoPreviewAspectRatio.compute(
                videoSize.width,
                videoSize.height,
                videoSize.pixelWidthHeightRatio,
            ),
        )
    }
}
