package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DraftVideoDao {

    /**
     * REPLACE: a row whose draftPath already exists is replaced instead of breaking the unique index.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: DraftVideoEntity): Long

    /** 按 draftPath 去重查询 (draftPath matches as a path suffix, like the updates and deletes) */
    @Query("SELECT COUNT(*) FROM draft_video WHERE draftPath LIKE '%' || :draftPath")
    suspend fun isExistDraftPath(draftPath: String): Int

    @Query("SELECT * FROM draft_video WHERE draftPath LIKE '%' || :draftPath ORDER BY saveTime DESC LIMIT 1")
    suspend fun findByDraftPath(draftPath: String): DraftVideoEntity?

    @Query("SELECT * FROM draft_video ORDER BY saveTime DESC LIMIT :limit OFFSET :offset")
    suspend fun queryWithLimit(limit: Int, offset: Int): List<DraftVideoEntity>

    @Query("SELECT * FROM draft_video ORDER BY saveTime DESC")
    suspend fun queryAll(): List<DraftVideoEntity>

    /**
     * Updates and deletes match on the draftPath suffix, not id; if no row matches, nothing changes.
     */
    @Query("UPDATE draft_video SET nameStr = :nameStr WHERE draftPath LIKE '%' || :draftPath")
    suspend fun updateNameStr(draftPath: String, nameStr: String)

    @Query("DELETE FROM draft_video WHERE draftPath LIKE '%' || :draftPath")
    suspend fun deleteByDraftPath(draftPath: String)

    @Query("DELETE FROM draft_video")
    suspend fun deleteAll()

    @Query("UPDATE draft_video SET assetUrl = :assetUrl, isSetCover = 1 WHERE draftPath LIKE '%' || :draftPath")
    suspend fun updateCover(draftPath: String, assetUrl: String)
}
