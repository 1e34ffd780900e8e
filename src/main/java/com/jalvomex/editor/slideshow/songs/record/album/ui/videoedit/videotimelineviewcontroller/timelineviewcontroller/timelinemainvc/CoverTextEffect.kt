/*
 * Defines the cover-text styles: no effect, a solid ARGB colour block, or a local image with its
 * width and height.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

sealed class CoverTextEffect {

    object None : CoverTextEffect()

    /**
     * argb is a Long, so colour literals with the top bit set stay positive.
     */
    data class ColorBlock(
        val id: Int,
        val title: String,
        val argb: Long
    ) : CoverTextEffect()

    data class LocalCoverImage(
        val id: Int,
        val title: String,
        val imageWidth: Float,
        val imageHeight: Float
    ) : CoverTextEffect()
}
