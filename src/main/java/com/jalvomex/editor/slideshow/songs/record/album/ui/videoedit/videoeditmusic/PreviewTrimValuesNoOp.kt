/*
 * A callback that takes start and end ratios and ignores both.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewTrimValuesNoOp : (Float, Float) -> Unit {
    override fun invoke(
        startRatio: Float,
        endRatio: Float,
    ) = Unit
}
