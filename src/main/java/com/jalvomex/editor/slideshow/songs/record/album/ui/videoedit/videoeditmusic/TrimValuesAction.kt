package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * Passes start and end unchanged; no clamping or ordering is done here.
 */
internal class TrimValuesAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean
) : Function2<Float, Float, Unit> {
 override fun invoke(start: Float, end: Float) { viewModel.updateTrimValues(music.id, start, end) }
}
