package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * Empty action: calling it has no effect and returns at once.
 * Does nothing. It is passed as onSelectClick to every preview SoundListItem.
 */
internal object PreviewEmptyAction3 : () -> Unit {
    override fun invoke() {}
}
