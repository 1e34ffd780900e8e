/*
 * Serializable result of adding task points: a return code matching one of the companion
 * constants, plus a point count.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

data class TaskAddEntity(
    val retCode: Int = 0,
    val pointNumber: Int = 0
): Serializable {
    companion object {
        const val PARAM_ERROR = 0
        const val SUCCESS = 1
        const val USER_NOT_EXIST = 2
        const val LIMIT_REACHED = 3
        const val TASK_NOT_EXIST = 4
        const val OTHER_ERROR = -1
    }
}
