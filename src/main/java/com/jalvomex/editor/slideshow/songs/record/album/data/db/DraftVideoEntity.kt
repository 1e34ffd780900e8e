/*
 * Maps one saved draft to a row of draft_video, and the unique draftPath index lets a REPLACE
 * insert overwrite an earlier row for the same draft.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 草稿视频表
 *
 * - draftPath 唯一
 * - clips：片段数量（Int）
 */
@Entity(
    tableName = "draft_video",
    indices = [Index(value = ["draftPath"], unique = true)]
)
/**
 * saveTime defaults to the construction time in milliseconds.
 */
data class DraftVideoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val assetUrl: String = "",

    /** 片段数量 */
    val clips: Int = 0,

    /** 草稿路径（按此去重） */
    val draftPath: String = "",

    /** 时长 */
    val duration: Float = 0f,

    val editMode: Int = 0,

    val isSetCover: Boolean = false,

    val nameStr: String = "",

    val saveTime: Long = System.currentTimeMillis()
)
