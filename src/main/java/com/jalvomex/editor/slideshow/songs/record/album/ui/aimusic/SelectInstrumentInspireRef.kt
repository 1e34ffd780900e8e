/*
 * An (Int, String) -> Unit that passes the index and string, in that order and unchecked, to
 * viewModel.selectInstrumentInspire.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class SelectInstrumentInspireRef(private val viewModel: AiMusicViewModel) :
    (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        viewModel.selectInstrumentInspire(index, value)
    }
}
