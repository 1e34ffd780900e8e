/*
 * Wraps a category and its index into a no-argument click action that passes both to
 * onCategorySelected when invoked.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

internal class EffectCategorySelectAction(
    val onCategorySelected: (Int, TextEffectCategory) -> Unit,
    val index: Int,
    val category: TextEffectCategory
) : () -> Unit {
    override fun invoke() {
        onCategorySelected(index, category)
    }
}
