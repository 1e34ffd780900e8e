/*
 * Forwards a tapped loop-animation item to onAnimationSelected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment

/**
 * No segment state is taken, because the segment sent is fixed.
 */
internal class SubtitleLoopAnimationClick(
    private val onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit,
    private val item: SubtitleAnimationItem
) : () -> Unit {
    override fun invoke() {
        // Always pairs the item with SubtitleAnimationSegment.LOOP, whatever segment the basic
        // strip has selected.
        onAnimationSelected(item, SubtitleAnimationSegment.LOOP)
    }
}
