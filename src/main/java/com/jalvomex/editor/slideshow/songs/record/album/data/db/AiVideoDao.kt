/*
 * Reads and writes rows of the ai_video table through Room, with suspend calls for one-shot work
 * and Flow queries that Room re-emits whenever the table changes. A row's netWorkStatus is treated
 * as 2 for processing and 1 for success by these queries, and the status-update methods differ
 * only in which of mckId, resultDownloadUrl, resultVideoPath and videoWHRate they set or clear
 * alongside the status.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AiVideoDao {

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ai_video WHERE id = :id LIMIT 1")
    suspend fun queryById(id: Long): AiVideoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AiVideoEntity): Long

    /**
     * Rows are matched by the entity's primary key, so an entity whose id has no row changes
     * nothing.
     */
    @Update
    suspend fun update(entity: AiVideoEntity)

    @Delete
    suspend fun delete(entity: AiVideoEntity)

    /**
     * Ids that have no row are skipped without error.
     */
    @Query("DELETE FROM ai_video WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Unlike the music DAO there is no status guard: the status is always overwritten, and mckId
     * and resultDownloadUrl are kept.
     */
    @Query("UPDATE ai_video SET netWorkStatus = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int)

    /**
     * Only the remote task id changes here; updateStatusAndClearMckId and
     * updateStatusClearMckIdAndUrl later reset it to an empty string.
     */
    @Query("UPDATE ai_video SET mckId = :mckId WHERE id = :id")
    suspend fun updateMckId(id: Long, mckId: String)

    /**
     * 更新任务状态，清空 mckId
     */
    @Query("UPDATE ai_video SET netWorkStatus = :status, mckId = '' WHERE id = :id")
    suspend fun updateStatusAndClearMckId(id: Long, status: Int)

    /**
     * 更新任务完成结果：状态、视频绝对路径、视频宽高比
     */
    @Query("UPDATE ai_video SET netWorkStatus = :status, resultVideoPath = :videoPath, videoWHRate = :videoWHRate WHERE id = :id")
    suspend fun updateResult(id: Long, status: Int, videoPath: String, videoWHRate: Float)

    @Query("DELETE FROM ai_video WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * 更新状态，清除 mckId 和视频 url
     */
    @Query("UPDATE ai_video SET netWorkStatus = :status, mckId = '', resultDownloadUrl = '' WHERE id = :id")
    suspend fun updateStatusClearMckIdAndUrl(id: Long, status: Int)

    /**
     * 标记为已查看。
     */
    @Query("UPDATE ai_video SET isNew = 0 WHERE id = :id")
    suspend fun markAsViewed(id: Long)

    /**
     * Emits only rows whose function equals one of the given values, newest createTime first, and
     * emits again after each change to ai_video.
     */
    @Query("SELECT * FROM ai_video WHERE function IN (:functions) ORDER BY createTime DESC")
    fun queryByFunctionsFlow(functions: List<String>): Flow<List<AiVideoEntity>>

    @Query("SELECT * FROM ai_video ORDER BY createTime DESC")
    fun queryAllFlow(): Flow<List<AiVideoEntity>>

    /**
     * 查询全部（按创建时间倒序）- 一次性查询
     */
    @Query("SELECT * FROM ai_video ORDER BY createTime DESC")
    suspend fun queryAll(): List<AiVideoEntity>

    /**
     * 查询所有 processing 状态的项目（netWorkStatus = 2）
     */
    @Query("SELECT * FROM ai_video WHERE netWorkStatus = 2")
    suspend fun queryProcessing(): List<AiVideoEntity>

    /**
     * 检查是否有新成功的项目（netWorkStatus=1 且 isNew=true）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ai_video WHERE netWorkStatus = 1 AND isNew = 1 LIMIT 1)")
    suspend fun hasNewSuccessItems(): Boolean
}
