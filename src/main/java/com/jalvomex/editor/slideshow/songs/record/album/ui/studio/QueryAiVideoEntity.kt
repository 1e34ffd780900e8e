/*
 * Suspending lookup of an AI video row by numeric id, returning the DAO's nullable result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity

internal suspend fun StudioViewModel.queryAiVideoEntity(id: Long): AiVideoEntity? {
    return db.aiVideoDao().queryById(id)
}
