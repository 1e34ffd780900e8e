package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 导出视频表
 *
 * - assetUrl 唯一
 * - saveTime：毫秒级时间戳（System.currentTimeMillis()）
 */
@Entity(tableName = "export_video", indices = [Index(value = ["assetUrl"], unique = true)])
data class ExportVideoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val assetUrl: String = "",

    val editMode: Int = 0,

    val nameStr: String = "",

    val recordRepair: Int = 0,

    val saveTime: Long = System.currentTimeMillis()
)
