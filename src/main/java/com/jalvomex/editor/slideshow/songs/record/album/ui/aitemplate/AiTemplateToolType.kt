/*
 * Each tool pairs a string resource for its title with a drawable for its icon.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import com.jalvomex.editor.slideshow.songs.record.album.R

enum class AiTemplateToolType(
    val titleRes: Int,
    val iconRes: Int
) {
    FRAMES(R.string.hp569, R.drawable.ic_home_morph),
    ELEMENTS(R.string.hp537, R.drawable.ic_home_element),
    TEXT_TO_VIDEO(R.string.hp687, R.drawable.ic_home_t2v)
}
