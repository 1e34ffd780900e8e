package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

/**
 * Status of a task; [value] is its integer code.
 * Unknown codes map to NOT_STARTED.
 */
enum class PointsTaskStatus(val value: Int) {
    NOT_STARTED(0),
    CAN_CLAIM(1),
    COMPLETED(2);

    companion object {
        fun fromInt(value: Int): PointsTaskStatus {
            // Codes other than 0, 1 and 2, such as -1 or 5, give NOT_STARTED.
            return entries.firstOrNull { it.value == value } ?: NOT_STARTED
        }
    }
}
