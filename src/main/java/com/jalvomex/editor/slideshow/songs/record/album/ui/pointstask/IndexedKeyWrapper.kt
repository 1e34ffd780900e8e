/*
 * Turns an (index, task) key function into one taking only the index, fetching the task from
 * items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

private class IndexedKeyWrapper(
    private val key: (index: Int, item: PointsTask) -> Any,
    private val items: List<PointsTask>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
