/*
 * Room DAO for the sound-effect history table: inserts overwrite on key clash, reads come newest
 * first, and removal matches by file path.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * 历史音效 数据访问接口
 */
@Dao
interface HistorySoundDao {
    /**
     * Only id can clash, since the entity declares no other unique column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: HistorySoundEntity): Long // 插入历史音效（冲突覆盖）

    @Query("SELECT * FROM history_sound ORDER BY createTime DESC") // 按创建时间倒序查询所有历史音效
    suspend fun queryAll(): List<HistorySoundEntity> // 查询所有历史音效

    @Query("DELETE FROM history_sound WHERE filePath = :filePath") // 根据文件路径删除历史音效
    suspend fun deleteByFilePath(filePath: String)
}
