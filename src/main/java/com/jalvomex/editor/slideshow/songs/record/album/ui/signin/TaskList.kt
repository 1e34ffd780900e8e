package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

//任务列表
data class TaskList(
    val taskId: Int? = null,               // 任务ID
    val taskLink: String? = null,          // 任务链接
    val dayMaxCount: Int? = null,          // 每日最大次数
    val totalMaxCount: Int? = null,        // 总共最大次数
    val point: Int? = null,                // 此任务获得的积分数量
    val detail: List<TaskDetail>? = null,           // 任务详情
    val pointExpiresDay: Int? = null,          // 积分有效期
    val taskDesc: String? = null,          // 任务描述
    val taskName: String? = null         // 任务名称
)
