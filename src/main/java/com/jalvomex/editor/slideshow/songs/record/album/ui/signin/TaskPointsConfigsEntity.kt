package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

//任务积分配置实体
data class TaskPointsConfigsEntity(
    val retCode: Int = 0,                     // 返回码
    val retMsg: String = "",                  // 返回结果
    val taskList: List<TaskList>? = null,              // 任务列表
    val taskUserList: List<TaskUserList>? = null          // 任务用户列表
)
