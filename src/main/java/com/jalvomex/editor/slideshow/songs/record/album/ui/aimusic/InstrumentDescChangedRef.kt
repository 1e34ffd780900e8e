/*
 * A (String) -> Unit that passes each received string unchanged to
 * viewModel.onInstrumentDescChanged on the stored view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class InstrumentDescChangedRef(private val viewModel: AiMusicViewModel) :
    (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onInstrumentDescChanged(value)
    }
}
