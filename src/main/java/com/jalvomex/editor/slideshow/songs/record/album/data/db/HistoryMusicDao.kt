/*
 * Stores music history rows, lists them newest createTime first and deletes every row with a given
 * filePath.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryMusicDao {
    /**
     * REPLACE deletes any row that conflicts on a key before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: HistoryMusicEntity): Long

    @Query("SELECT * FROM history_music ORDER BY createTime DESC")
    suspend fun queryAll(): List<HistoryMusicEntity>

    @Query("DELETE FROM history_music WHERE filePath = :filePath")
    suspend fun deleteByFilePath(filePath: String)
}
