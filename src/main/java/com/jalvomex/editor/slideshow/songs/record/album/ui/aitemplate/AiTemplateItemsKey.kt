/*
 * Builds the item key for an index by handing the index and its group to key.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

class AiTemplateItemsKey(
    private val key: (Int, MaterialGroupModel) -> Any,
    private val items: List<MaterialGroupModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
