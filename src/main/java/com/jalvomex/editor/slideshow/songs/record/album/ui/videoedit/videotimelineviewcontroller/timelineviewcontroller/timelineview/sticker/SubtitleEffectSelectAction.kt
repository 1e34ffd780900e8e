/*
 * Binds one text effect to the selection callback as a no-argument function, so a cell can trigger
 * the selection without knowing which item it shows.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

internal class SubtitleEffectSelectAction(
    private val onEffectSelected: (TextEffectItem) -> Unit,
    private val item: TextEffectItem
) : Function0<Unit> {
    override fun invoke() {
        onEffectSelected(item)
    }
}
