/*
 * Room DAO for audio extracted from videos: insert, newest-first listing, rename in place, and
 * delete by id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * 提取视频音频 数据访问接口
 */
@Dao
interface VideoAudioDao {
    @Insert
    suspend fun insert(entity: VideoAudioEntity): Long // 插入提取的视频音频

    @Query("SELECT * FROM video_audio ORDER BY createTime DESC")
    suspend fun queryAll(): List<VideoAudioEntity> // 查询所有视频音频

    /**
     * Changes only name; filePath and the other columns stay, and an unknown id updates nothing.
     */
    @Query("UPDATE video_audio SET name = :newName WHERE id = :id")
    suspend fun updateName(id: Long, newName: String) // 更新音频名称

    @Query("DELETE FROM video_audio WHERE id = :id")
    suspend fun deleteById(id: Long) // 根据id删除视频音频
}
