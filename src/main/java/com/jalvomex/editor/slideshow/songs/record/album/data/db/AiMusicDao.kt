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

    @Query("SELECT * FROM ai_music_table WHERE id = :id")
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
    @Query("DELETE FROM ai_music_table WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("UPDATE ai_music_table SET netWorkStatus = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int)

    /**
     * Only rows whose status is not 0 (success) are changed, so a late error never overwrites a
     * finished item.
     */
    @Query("UPDATE ai_music_table SET netWorkStatus = :status WHERE id = :id AND netWorkStatus != 0")
    suspend fun updateStatusOnHttpError(id: Long, status: Int)

    /**
     * Rows at status 2, the entity default, or at 4 keep their status; any other row is
     * overwritten.
     */
    @Query("UPDATE ai_music_table SET netWorkStatus = :status WHERE id = :id AND netWorkStatus != 2 AND netWorkStatus != 4")
    suspend fun updateStatusOnNonHttpError(id: Long, status: Int)

    @Query("UPDATE ai_music_table SET musicTitle = :newTitle WHERE id = :id")
    suspend fun updateTitle(id: Long, newTitle: String)

    @Query("DELETE FROM ai_music_table WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("UPDATE ai_music_table SET mckId = :mckId WHERE id = :id")
    suspend fun updateMckId(id: Long, mckId: String)

    /**
     * Applies to every row, not one id: all rows still at status 2 move to 4.
     */
    @Query("UPDATE ai_music_table SET netWorkStatus = 4 WHERE netWorkStatus = 2")
    suspend fun resetProcessingToFailed()

    /**
     * 标记为已查看
     */
    @Query("UPDATE ai_music_table SET isClickSeeIt = 1 WHERE id = :id")
    suspend fun markAsViewed(id: Long)

    /**
     * 查询全部（按创建时间倒序）- 用于 Flow 观察
     */
    @Query("SELECT * FROM ai_music_table ORDER BY createTime DESC")
    fun queryAllFlow(): Flow<List<AiMusicEntity>>

    /**
     * 查询全部（按创建时间倒序）- 一次性查询
     */
    @Query("SELECT * FROM ai_music_table ORDER BY createTime DESC")
    suspend fun queryAll(): List<AiMusicEntity>

    /**
     * 检查是否有新成功的项目（netWorkStatus=0 且 isClickSeeIt=false）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ai_music_table WHERE netWorkStatus = 0 AND isClickSeeIt = 0)")
    suspend fun hasNewSuccessItems(): Boolean
}
