package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 提取视频音频 实体类
 */
@Entity(tableName = "video_audio")
data class VideoAudioEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0, // 主键
    val name: String = "", // 音频名称
    val filePath: String = "", // 本地文件路径
    val duration: Float = 0f, // 时长（秒）
    val createTime: Long = System.currentTimeMillis() // 创建时间
)
