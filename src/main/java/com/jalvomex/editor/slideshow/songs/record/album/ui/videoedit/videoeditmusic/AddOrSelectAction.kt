/*
 * Click handler for a track's add-or-select action that stops playback first, so no preview keeps
 * playing after the choice is made.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class AddOrSelectAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean,
    private val onAddMusic: ((String, Float, Float, String) -> Unit)?,
    private val onSelectMusic: (LocalMusicBean) -> Unit
) : Function0<Unit> {
 override fun invoke() {
        viewModel.stopPlay()
        val trimmedInfo = viewModel.getTrimmedMusicInfo(music.id)
        // A missing trim result or a null add callback sends the plain track to onSelectMusic
        // instead.
        if (trimmedInfo != null && onAddMusic != null) {
            onAddMusic(trimmedInfo.first, trimmedInfo.second, trimmedInfo.third, music.title)
        } else {
            onSelectMusic(music)
        }
    }
}
