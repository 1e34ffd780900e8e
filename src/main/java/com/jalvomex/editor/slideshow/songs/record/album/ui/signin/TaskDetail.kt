package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

//天数实体
data class TaskDetail(
    val point: Int? = null,               // 当前展示的积分
    val pointExpiresDay: Int? = null, // 积分有效期
    val day: Int? = null                  // 第几天
)
