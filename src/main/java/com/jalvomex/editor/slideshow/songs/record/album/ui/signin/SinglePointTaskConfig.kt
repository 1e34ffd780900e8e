package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

/**
 * 单个节点信息配置
 */
data class SinglePointTaskConfig(
    val task: TaskList? = null,
    val taskUser: TaskUserList? = null
)
