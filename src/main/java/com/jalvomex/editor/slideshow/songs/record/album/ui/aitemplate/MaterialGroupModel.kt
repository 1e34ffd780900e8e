/*
 * A named group of materials with a resource URL; every field defaults to empty.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

data class MaterialGroupModel(
    val id: String = "",
    val name: String = "",
    val resourceUrl: String = "",
    val items: List<MaterialModel> = emptyList()
)
