/*
 * Forwards a tapped text-effect item to onEffectSelected with no extra data.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

/** Click handler for a text-effect cell. */
internal class SubtitleEffectClick(
    private val onEffectSelected: (TextEffectItem) -> Unit,
    private val item: TextEffectItem
) : () -> Unit {
    /**
     * Each call reports the same item that the handler was built with.
     */
    override fun invoke() {
        onEffectSelected(item)
    }
}
