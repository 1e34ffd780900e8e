/*
 * Gives null for every item it receives, for callers that need such a function but want no value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

object NullItemKey : (MaterialItem) -> Any? {
    override fun invoke(p1: MaterialItem): Any? = null
}
