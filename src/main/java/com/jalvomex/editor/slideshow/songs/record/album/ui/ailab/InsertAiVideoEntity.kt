/*
 * Inserts an AI video record and returns its row ID. Any insert exception becomes -1, so callers
 * can test the result instead of catching.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import timber.log.Timber

/**
 * 入库 [AiVideoEntity]，返回插入得到的 ID。DAO insert 抛 [Exception] 时捕获并返回 -1。
 */
internal suspend fun insertAiVideoEntity(db: AppDatabase, entity: AiVideoEntity): Long {
    return try {
        db.aiVideoDao().insert(entity)
    } catch (e: Exception) {
        // The error is logged before -1 is returned.
        Timber.tag("TTV-generate").e(e, "DB insert failed, abort generation")
        -1L
    }
}
