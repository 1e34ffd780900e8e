/*
 * Returns null as content type for any index, still failing on an index outside items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

private class IndexedTypeLambda(
    private val items: List<PointsTask>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
