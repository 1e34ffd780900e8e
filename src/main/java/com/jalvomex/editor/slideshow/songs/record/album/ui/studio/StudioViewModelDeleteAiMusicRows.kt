/*
 * Passes the whole id list to a single DAO call that deletes AI music rows.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteAiMusicRows(ids: List<Long>) = db.aiMusicDao().deleteByIds(ids)
