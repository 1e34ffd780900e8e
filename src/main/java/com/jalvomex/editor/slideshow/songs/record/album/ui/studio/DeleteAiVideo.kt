/*
 * Deletes the stored AI video with this id, without switching dispatcher here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteAiVideo(id: Long) {
    db.aiVideoDao().deleteById(id)
}
