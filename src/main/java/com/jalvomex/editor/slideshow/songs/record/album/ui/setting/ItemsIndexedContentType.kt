/*
 * Gives every list index a null content type after checking its item exists.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

internal class ItemsIndexedContentType(private val items: List<SettingItem>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
