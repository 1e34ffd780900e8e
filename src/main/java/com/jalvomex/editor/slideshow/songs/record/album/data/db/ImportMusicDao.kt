/*
 * Room DAO for imported music: plain inserts, newest-first reads, and deletes by row id or by file
 * path.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * 导入音乐 数据访问接口
 */
@Dao
interface ImportMusicDao {
    /**
     * No conflict strategy is set, so Room's default ABORT applies; returns the new row id.
     */
    @Insert
    suspend fun insert(entity: ImportMusicEntity): Long // 插入导入音乐

    @Query("SELECT * FROM import_music ORDER BY createTime DESC")
    suspend fun queryAll(): List<ImportMusicEntity> // 查询所有导入音乐

    @Query("DELETE FROM import_music WHERE id = :id")
    suspend fun deleteById(id: Long) // 根据id删除导入音乐

    @Query("DELETE FROM import_music WHERE filePath = :filePath")
    suspend fun deleteByFilePath(filePath: String) // 根据文件路径删除导入音乐
}
