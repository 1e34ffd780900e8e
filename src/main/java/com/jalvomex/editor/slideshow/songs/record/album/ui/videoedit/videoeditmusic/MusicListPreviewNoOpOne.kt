/*
 * A no-argument function whose call does nothing and returns Unit.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private object MusicListPreviewNoOpOne : () -> Unit {
    override fun invoke() = Unit
}
