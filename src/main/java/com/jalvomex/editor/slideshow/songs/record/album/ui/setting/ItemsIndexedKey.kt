/*
 * Adapts a (index, item) key function to take only an index, fetching the item itself.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

internal class ItemsIndexedKey(private val key: ((index: Int, item: SettingItem) -> Any), private val items: List<SettingItem>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
