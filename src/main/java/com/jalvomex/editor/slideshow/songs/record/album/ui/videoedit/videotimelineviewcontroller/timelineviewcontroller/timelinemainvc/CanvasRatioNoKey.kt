/*
 * Key function that gives no key for any item; its Nothing? return type allows only null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// ===== 画布比例列表：对任意 item 都返回 null =====
internal object CanvasRatioNoKey : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing?= null
}
