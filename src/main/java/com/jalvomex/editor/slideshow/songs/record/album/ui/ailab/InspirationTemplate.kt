/*
 * Holds one inspiration entry: its ids, title, media references, prompt text and analysis.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

data class InspirationTemplate(

    val materialId: String,
    val materialType: String,
    val isNew: Boolean,
    val title: String,
    val image: String,
    val video: String,
    val prompt: String,
    val analysis: String
)
