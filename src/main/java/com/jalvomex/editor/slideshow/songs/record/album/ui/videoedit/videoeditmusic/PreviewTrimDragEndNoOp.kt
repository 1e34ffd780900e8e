/*
 * A callback that takes the isStart flag and does nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewTrimDragEndNoOp : (Boolean) -> Unit {
    override fun invoke(isStart: Boolean) = Unit
}
