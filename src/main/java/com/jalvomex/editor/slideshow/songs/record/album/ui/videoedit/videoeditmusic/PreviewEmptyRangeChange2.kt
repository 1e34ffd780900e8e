/*
 * Accepts two Float values, ignores them, and does nothing at all.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewEmptyRangeChange2 : (Float, Float) -> Unit {
    override fun invoke(p1: Float, p2: Float) {}
}
