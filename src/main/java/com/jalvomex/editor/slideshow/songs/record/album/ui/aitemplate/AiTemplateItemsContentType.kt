package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

/**
 * An index outside items still throws, because the lookup runs before null is returned.
 */
class AiTemplateItemsContentType(
    private val items: List<MaterialGroupModel>,
) : (Int) -> Any? {
    // All groups share the same (null) content type; the item is still looked up.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
