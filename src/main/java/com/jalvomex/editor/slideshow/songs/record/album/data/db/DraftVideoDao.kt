package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DraftVideoDao {

    /**
     * This uses the default ABORT strategy, so a row whose draftPath already exists breaks the
     * unique index and throws. Check isExistDraftPath first.
     */
    @Insert
    suspend fun insert(entity: DraftVideoEntity): Long

    /** 按 draftPath 去重查询 */
    @Query("SELECT COUNT(*) FROM draft_video WHERE draftPath = :draftPath")
    suspend fun isExistDraftPath(draftPath: String): Int

    @Query("SELECT * FROM draft_video WHERE draftPath = :draftPath LIMIT 1")
    suspend fun findByDraftPath(draftPath: String): DraftVideoEntity?

    @Query("SELECT * FROM draft_video ORDER BY saveTime DESC LIMIT :limit OFFSET :offset")
    suspend fun queryWithLimit(limit: Int, offset: Int): List<DraftVideoEntity>

    @Query("SELECT * FROM draft_video ORDER BY saveTime DESC")
    suspend fun queryAll(): List<DraftVideoEntity>

    /**
     * Updates and deletes match on draftPath, not id; if no row matches, nothing changes.
     */
    @Query("UPDATE draft_video SET nameStr = :nameStr WHERE draftPath = :draftPath")
    suspend fun updateNameStr(draftPath: String, nameStr: String)

    @Query("DELETE FROM draft_video WHERE draftPath = :draftPath")
    suspend fun deleteByDraftPath(draftPath: String)

    @Query("DELETE FROM draft_video")
    suspend fun deleteAll()

    @Query("UPDATE draft_video SET assetUrl = :assetUrl WHERE draftPath = :draftPath")
    suspend fun updateCover(draftPath: String, assetUrl: String)
}
