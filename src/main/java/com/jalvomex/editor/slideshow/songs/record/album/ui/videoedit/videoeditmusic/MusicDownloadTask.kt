package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 下载任务实体
 * @param materialId 素材唯一标识
 * @param downloadUrl 下载地址
 * @param materialType 素材类型
 */
data class MusicDownloadTask(
    val materialId: Int,
    val downloadUrl: String,
    val materialType: String
)
