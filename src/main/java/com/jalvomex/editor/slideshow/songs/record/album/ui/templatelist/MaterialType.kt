/*
 * Pairs a numeric id with a name; both have defaults, so a no-argument construction works.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

/**
 * As a data class, two instances are equal when both id and name match.
 */
data class MaterialType(
    val id: Int = 0,
    val name: String = ""
)
