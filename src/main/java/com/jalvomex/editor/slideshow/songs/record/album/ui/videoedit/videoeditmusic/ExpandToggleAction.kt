/*
 * Binds one track's id to the view model's expand toggle as a no-argument callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ExpandToggleAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean
) : Function0<Unit> {
 override fun invoke() { viewModel.toggleExpand(music.id) }
}
