/*
 * Fallback function that yields null for every item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 对任意项都返回 null 的默认实现。 */
internal object NoItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument entirely.
     */
    override fun invoke(item: Any?): Any? = null
}
