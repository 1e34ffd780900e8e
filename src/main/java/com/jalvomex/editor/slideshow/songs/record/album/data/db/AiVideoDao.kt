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
    @Query("SELECT * FROM ai_video_table WHERE id = :id")
    suspend fun queryById(id: Long): AiVideoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AiVideoEntity): Long

    @Update
    suspend fun update(entity: AiVideoEntity)

    @Delete
    suspend fun delete(entity: AiVideoEntity)

    /**
     * An empty list matches no row and deletes nothing.
     */
    @Query("DELETE FROM ai_video_table WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Unlike the music DAO there is no status guard: the status is always overwritten, and mckId
     * and videoUrl are kept.
     */
    @Query("UPDATE ai_video_table SET netWorkStatus = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int)

    /**
     * queryProcessing only returns rows with a non-empty mckId, so the value set here decides
     * whether a row is picked up again.
     */
    @Query("UPDATE ai_video_table SET mckId = :mckId WHERE id = :id")
    suspend fun updateMckId(id: Long, mckId: String)

    /**
     * 更新任务状态，清空 mckId
     */
    @Query("UPDATE ai_video_table SET netWorkStatus = :status, mckId = '' WHERE id = :id")
    suspend fun updateStatusAndClearMckId(id: Long, status: Int)

    /**
     * 更新任务完成结果：状态、视频绝对路径、视频宽高比
     */
    @Query("UPDATE ai_video_table SET netWorkStatus = :status, videoPath = :videoPath, videoWHRate = :videoWHRate WHERE id = :id")
    suspend fun updateResult(id: Long, status: Int, videoPath: String, videoWHRate: Float)

    @Query("DELETE FROM ai_video_table WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * 更新状态，清除 mckId 和视频 url
     */
    @Query("UPDATE ai_video_table SET netWorkStatus = :status, mckId = '', videoUrl = '' WHERE id = :id")
    suspend fun updateStatusClearMckIdAndUrl(id: Long, status: Int)

    /**
     * 标记为已查看。
     */
    @Query("UPDATE ai_video_table SET isClickSeeIt = 1 WHERE id = :id")
    suspend fun markAsViewed(id: Long)

    /**
     * The Flow emits again whenever the table changes, newest time first; an empty functions list
     * yields an empty result.
     */
    @Query("SELECT * FROM ai_video_table WHERE function IN (:functions) ORDER BY time DESC")
    fun queryByFunctionsFlow(functions: List<String>): Flow<List<AiVideoEntity>>

    @Query("SELECT * FROM ai_video_table ORDER BY time DESC")
    fun queryAllFlow(): Flow<List<AiVideoEntity>>

    /**
     * 查询全部（按创建时间倒序）- 一次性查询
     */
    @Query("SELECT * FROM ai_video_table ORDER BY time DESC")
    suspend fun queryAll(): List<AiVideoEntity>

    /**
     * 查询所有 processing 状态但未完成的项目（netWorkStatus = 2 或 6，且 mckId 不为空）
     */
    @Query("SELECT * FROM ai_video_table WHERE (netWorkStatus = 2 OR netWorkStatus = 6) AND mckId != ''")
    suspend fun queryProcessing(): List<AiVideoEntity>

    /**
     * 检查是否有新成功的项目（netWorkStatus=0 且 isClickSeeIt=false）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ai_video_table WHERE netWorkStatus = 0 AND isClickSeeIt = 0)")
    suspend fun hasNewSuccessItems(): Boolean
}
