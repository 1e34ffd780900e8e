/*
 * Holds one task's configuration: its description, link, reward points, days until the points
 * expire, daily and total count limits, and optional detail entries.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

/**
 * Every field has a default, so a partial payload still builds an instance; only detail may be
 * null.
 */
data class TaskPointsConfigsTaskList (

    /**
     * 任务描述
     */
    val taskDesc: String = "",
    val dayMaxCount: Int = 0,
    /**
     * 跳H5连接
     */
    val taskLink: String = "",
    val totalMaxCount: Int = 0,
    /**
     * 任务名
     */
    val taskName: String = "",
    val taskId: String = "",
    /**
     * 奖励积分
     */
    val point: Int = 0,
    /**
     * 几天过期
     */
    val pointExpiresDay: Int = 0,
    val detail: List<TaskPointsConfigsTaskDetail>? = null
) : Serializable
