/*
 * Names the action to run once a permission result arrives.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

/** 待权限结果后执行的动作 */
enum class PermissionAction {
    SAVE_TO_GALLERY
}
