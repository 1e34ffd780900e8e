/*
 * Forwards a tapped basic-animation item to onAnimationSelected, paired with the segment held in a
 * shared MutableState.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.runtime.MutableState

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment

/** Click handler for a basic-animation cell; reports the item with the currently selected segment. */
internal class SubtitleBasicAnimationClick(
    private val onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit,
    private val item: SubtitleAnimationItem,
    private val selectedBasicSegment: MutableState<SubtitleAnimationSegment>
) : () -> Unit {
    /**
     * The state is read on each call rather than copied at construction. A handler cached by
     * remember while the state held one segment therefore reports whichever segment it holds when
     * tapped.
     */
    override fun invoke() {
        onAnimationSelected(item, selectedBasicSegment.value)
    }
}
