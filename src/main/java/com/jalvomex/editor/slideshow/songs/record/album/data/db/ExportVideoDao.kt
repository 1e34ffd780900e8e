/*
 * Reads and writes export_video rows, matching updates and deletes by exact assetUrl rather than
 * id, and returns lists sorted newest saveTime first.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ExportVideoDao {

    /**
     * With the default ABORT strategy a duplicate assetUrl throws a constraint exception, so
     * callers can check isExistAssetUrl first.
     */
    @Insert
    suspend fun insert(entity: ExportVideoEntity): Long

    /** 按 assetUrl 去重查询 */
    @Query("SELECT COUNT(*) FROM export_video WHERE assetUrl = :assetUrl")
    suspend fun isExistAssetUrl(assetUrl: String): Int

    @Query("SELECT * FROM export_video WHERE assetUrl = :assetUrl LIMIT 1")
    suspend fun findByAssetUrl(assetUrl: String): ExportVideoEntity?

    @Query("SELECT * FROM export_video WHERE recordRepair = :isRecord ORDER BY saveTime DESC LIMIT :limit OFFSET :offset")
    suspend fun queryIsRecord(isRecord: Boolean, limit: Int, offset: Int): List<ExportVideoEntity>

    /**
     * Offset counts the rows skipped, so limit 20 with offset 40 returns the third page of 20.
     */
    @Query("SELECT * FROM export_video ORDER BY saveTime DESC LIMIT :limit OFFSET :offset")
    suspend fun queryWithLimit(limit: Int, offset: Int): List<ExportVideoEntity>

    @Query("SELECT * FROM export_video ORDER BY saveTime DESC")
    suspend fun queryAll(): List<ExportVideoEntity>

    /**
     * If no row has this assetUrl, nothing matches and nothing changes.
     */
    @Query("UPDATE export_video SET nameStr = :nameStr WHERE assetUrl = :assetUrl")
    suspend fun updateNameStr(assetUrl: String, nameStr: String)

    @Query("DELETE FROM export_video WHERE assetUrl = :assetUrl")
    suspend fun deleteByAssetUrl(assetUrl: String)

    @Query("DELETE FROM export_video")
    suspend fun deleteAll()
}
