package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 撤销/重做提示信息 */
data class UndoRedoToastInfo(
    val isUndo: Boolean,
    val category: UndoRedoToastCategory,
)
