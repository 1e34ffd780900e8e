/*
 * Turns a per-item key function into an index-based one by reading the Long at that index before
 * calling it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// ===== 画布背景颜色列表 =====
internal class CanvasBgItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Long>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any= key(items[index])
}
