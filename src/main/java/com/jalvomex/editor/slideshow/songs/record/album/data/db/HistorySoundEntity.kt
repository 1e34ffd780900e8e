package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 历史编辑音效列表 实体类
 */
@Entity(tableName = "history_sound")
data class HistorySoundEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0, // 主键自增

    val soundId: Int, // 音效ID
    val name: String, // 音效名称（带扩展名）
    val filePath: String, // 音效文件绝对路径
    val duration: Float = 0f, // 时长（秒）
    val coverUrl: String = "", // 封面/缩略图
    val createTime: Long = System.currentTimeMillis() // 创建时间戳
)
