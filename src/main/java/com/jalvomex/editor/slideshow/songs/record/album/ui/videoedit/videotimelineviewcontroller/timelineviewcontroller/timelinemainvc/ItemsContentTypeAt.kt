/*
 * Turns a per-item content-type function into an index-based one by looking up the item in items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

class ItemsContentTypeAt(
    private val contentType: Function1<FxEffectItem, Any?>,
    private val items: List<FxEffectItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items[index])
    }
}
