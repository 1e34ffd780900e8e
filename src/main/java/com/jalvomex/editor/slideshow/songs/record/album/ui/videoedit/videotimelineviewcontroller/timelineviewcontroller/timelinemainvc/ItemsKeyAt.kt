/*
 * Maps a grid index to its item's key through items; the index must stay within the list's bounds.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

class ItemsKeyAt(
    private val key: Function1<FxEffectItem, Any>,
    private val items: List<FxEffectItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(this.items[index])
    }
}
