/*
 * A content-type function that returns null for every item it gets.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
