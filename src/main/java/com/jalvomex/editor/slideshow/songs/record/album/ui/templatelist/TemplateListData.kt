package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

// ============================================================================
// Data Classes
// ============================================================================

/**
 * Main data container for template list
 */
data class TemplateListData(
    val materialType: MaterialType = MaterialType(),
    val resourceUrl: String = "",
    val materialItemArr: List<MaterialItem> = emptyList()
)
