/*
 * Binds one track's id to the view model's play toggle as a no-argument callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class PlayToggleAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean
) : Function0<Unit> {
 override fun invoke() { viewModel.togglePlay(music.id) }
}
