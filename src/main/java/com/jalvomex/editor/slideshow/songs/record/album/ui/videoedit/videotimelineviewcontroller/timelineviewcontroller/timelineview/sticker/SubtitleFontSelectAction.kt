/*
 * Captures one font and the selection callback in a no-argument function. Each call passes that
 * same font to onFontSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

internal class SubtitleFontSelectAction(
    private val onFontSelected: (TextFontItem) -> Unit,
    private val item: TextFontItem
) : Function0<Unit> {
    override fun invoke() {
        onFontSelected(item)
    }
}
