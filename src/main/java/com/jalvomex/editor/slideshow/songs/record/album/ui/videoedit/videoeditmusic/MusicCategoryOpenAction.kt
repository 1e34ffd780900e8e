/*
 * Zero-argument click action that stores one category and, when invoked, calls onOpenCategory with
 * that stored category.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class MusicCategoryOpenAction(
    private val onOpenCategory: (com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicCategory) -> Unit,
    private val category: com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicCategory
) : Function0<Unit> {
    override fun invoke() {
        onOpenCategory(category)
    }
}
