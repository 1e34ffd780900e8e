package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AiMusicDao {

    @Query("SELECT * FROM ai_music WHERE id = :id")
    suspend fun queryById(id: Long): AiMusicEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AiMusicEntity): Long

    @Update
    suspend fun update(entity: AiMusicEntity)

    @Delete
    suspend fun delete(entity: AiMusicEntity)

    /**
     * An empty list matches no row and deletes nothing.
     */
    @Query("DELETE FROM ai_music WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("UPDATE ai_music SET netWorkStatus = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int)

    /**
     * Only rows whose status is not 1 (success) are changed, so a late error never overwrites a
     * finished item.
     */
    @Query("UPDATE ai_music SET netWorkStatus = :statusHttpError WHERE id = :id AND netWorkStatus != 1")
    suspend fun updateStatusOnHttpError(id: Long, statusHttpError: Int)

    /**
     * Same guard as [updateStatusOnHttpError]: a finished (status 1) row keeps its status.
     */
    @Query("UPDATE ai_music SET netWorkStatus = :statusNonHttpFail WHERE id = :id AND netWorkStatus != 1")
    suspend fun updateStatusOnNonHttpError(id: Long, statusNonHttpFail: Int)

    @Query("UPDATE ai_music SET musicTitle = :newTitle WHERE id = :id")
    suspend fun updateTitle(id: Long, newTitle: String)

    @Query("DELETE FROM ai_music WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("UPDATE ai_music SET mckId = :mckId WHERE id = :id")
    suspend fun updateMckId(id: Long, mckId: String)

    /**
     * Applies to every row, not one id: all rows still at status 2 (processing) move to 0 (failed).
     */
    @Query("UPDATE ai_music SET netWorkStatus = 0 WHERE netWorkStatus = 2")
    suspend fun resetProcessingToFailed()

    /**
     * 标记为已查看
     */
    @Query("UPDATE ai_music SET isClickSeeIt = 1 WHERE id = :id")
    suspend fun markAsViewed(id: Long)

    /**
     * 查询全部（按创建时间倒序）- 用于 Flow 观察
     */
    @Query("SELECT * FROM ai_music ORDER BY createTime DESC")
    fun queryAllFlow(): Flow<List<AiMusicEntity>>

    /**
     * 查询全部（按创建时间倒序）- 一次性查询
     */
    @Query("SELECT * FROM ai_music ORDER BY createTime DESC")
    suspend fun queryAll(): List<AiMusicEntity>

    /**
     * 检查是否有新成功的项目（netWorkStatus=1 且 isClickSeeIt=false）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ai_music WHERE netWorkStatus = 1 AND isClickSeeIt = 0)")
    suspend fun hasNewSuccessItems(): Boolean
}
