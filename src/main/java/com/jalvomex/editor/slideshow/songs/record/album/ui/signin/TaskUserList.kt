/*
 * Holds one user's daily, total and consecutive counts for a task, keyed by a string task id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

//用户任务数据列表
data class TaskUserList(
    val taskId: String = "",                       // 任务ID
    val dayCount: Int? = null,             // 每日次数
    val totalCount: Int? = null,           // 总数量
    val continuousCount: Int? = null,      // 连续天数
) {
    fun getTaskIdInt(): Int? {
        // Yields null for empty, non-numeric or out-of-Int-range ids: "12" gives 12, "abc" gives
        // null.
        return taskId.toIntOrNull()
    }
}
