/*
 * Takes a Boolean, ignores it, and returns with no effect.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewEmptyToggle1 : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
