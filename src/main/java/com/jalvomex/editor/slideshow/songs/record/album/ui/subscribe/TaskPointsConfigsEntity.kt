package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

/**
 * 返回码（0-参数错误，1-成功返回，2-用户不存在，3-达到上限，4-任务不存在，-1-其他错误）
 */
data class TaskPointsConfigsEntity(
    val taskList: List<TaskPointsConfigsTaskList>? = null,
    val retCode: Int = 0,
    val taskUserList: List<TaskPointsConfigsTaskUserList>? = null
): Serializable
