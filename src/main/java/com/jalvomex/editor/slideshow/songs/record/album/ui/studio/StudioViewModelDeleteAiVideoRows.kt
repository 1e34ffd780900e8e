/*
 * Passes the whole id list to a single DAO call that deletes AI video rows.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteAiVideoRows(ids: List<Long>) = db.aiVideoDao().deleteByIds(ids)
