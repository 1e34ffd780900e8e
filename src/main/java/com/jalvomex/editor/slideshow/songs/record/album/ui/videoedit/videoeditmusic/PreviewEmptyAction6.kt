/*
 * No-op action: invoking it changes nothing and returns at once.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewEmptyAction6 : () -> Unit {
    override fun invoke() {}
}
