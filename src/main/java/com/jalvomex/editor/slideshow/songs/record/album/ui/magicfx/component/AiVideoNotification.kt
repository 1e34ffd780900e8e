package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

/**
 * AI 视频生成完成通知事件
 */
data class AiVideoNotification(
    val entityId: Long,
    val type: AiNotificationType = AiNotificationType.VIDEO
)
