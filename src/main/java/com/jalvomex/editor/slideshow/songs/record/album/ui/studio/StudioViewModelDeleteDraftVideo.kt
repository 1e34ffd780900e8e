/*
 * Deletes the draft video row whose stored draft path equals the given string.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteDraftVideo(draftPath: String) = db.draftVideoDao().deleteByDraftPath(draftPath)
