/*
 * Holds a user's daily, total and continuous counts for one task, matched to its configuration by
 * taskId.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

data class TaskPointsConfigsTaskUserList (

    val dayCount: Int = 0,
    val totalCount: Int = 0,
    /**
     * 关联的是配置表里面的那个taskId
     */
    val taskId: String = "",
    val continuousCount: Int = 0,
) : Serializable
