package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

/** Determines which corners of a task cell are rounded */
enum class TaskCellCornerType {
    /**
     * Not produced by indexedItemContent, which picks only the other four.
     */
    NONE,
    TOP,
    BOTTOM,
    MIDDLE,
    ALL
}
