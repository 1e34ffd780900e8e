/*
 * Maps each index of the loop-animation item list to null, so every item in that list gets the
 * same content type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem

class LoopAnimationContentTypeLambda(
    private val items: List<SubtitleAnimationItem>
) : (Int) -> Any? {
    /**
     * The item is still looked up, so an index outside the list throws even though the lookup's
     * result is discarded.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
