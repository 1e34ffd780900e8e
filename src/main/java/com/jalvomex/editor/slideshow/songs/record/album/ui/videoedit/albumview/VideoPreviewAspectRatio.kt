package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

object VideoPreviewAspectRatio {
    /**
     * Produces a width/height ratio, or 0 when either extent is not positive.
     *
     * @param pixelWidthHeightRatio Multiplies only the width extent.
     */
    fun compute(width: Int, height: Int, pixelWidthHeightRatio: Float): Float {
        if (width <= 0 || height <= 0) return 0f
        // Example: 1920x1080 with ratio 1.0 gives about 1.78; ratio 0.75 gives 1.33.
        return width * pixelWidthHeightRatio / height
    }
}
