package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * AI 音乐数据库实体。
 *
 * 表名：ai_music。
 */
@Entity(tableName = "ai_music")
data class AiMusicEntity(
    /**
     * 自增主键
     */
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /**
     * 自定义ID
     */
    val ownId: String = "",

    /**
     * 生成类型
     */
    val generateType: Int = 0,

    /**
     * 歌曲风格
     */
    val songStyle: String = "",

    /**
     * 歌词内容
     */
    val lyricsStr: String = "",

    /**
     * 请求类型
     */
    val requestType: Int = 1,

    /**
     * 任务 ID
     */
    val mckId: String = "",

    /**
     * 网络状态：2=处理中，1=成功，0=失败
     */
    val netWorkStatus: Int = 2,

    /**
     * 是否已查看
     */
    val isClickSeeIt: Boolean = false,

    /**
     * 音乐标题
     */
    val musicTitle: String = "",

    /**
     * 封面图片 URL
     */
    val musicImage: String = "",

    /**
     * 音乐 URL
     */
    val musicUrl: String = "",

    /**
     * 备用音乐 URL
     */
    val musicUrlAlt: String = "",

    /**
     * 本地音频文件路径
     */
    val musicLocalPath: String = "",

    /**
     * 创建时间（毫秒时间戳），用于按时间倒序排列
     */
    val createTime: Long = System.currentTimeMillis()
)
