package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

/**
 * 任务奖励详情
 */
data class TaskPointsConfigsTaskDetail(
    // 积分奖励
    val point: Int = 0,
    // 积分过期时间（天数）
    val pointExpiresDay: Int = 0,
    // 天数奖励
    val day: Int = 0
): Serializable
