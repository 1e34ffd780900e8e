/*
 * An action object that does nothing at all when invoked.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewAddOrSelectMusicNoOp : () -> Unit {
    override fun invoke() {}
}
