/*
 * A no-argument action that does nothing at all when invoked.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewToggleExpandNoOp : () -> Unit {
    override fun invoke() {}
}
