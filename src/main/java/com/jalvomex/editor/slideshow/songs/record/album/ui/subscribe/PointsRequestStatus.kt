/*
 * Tracks a points request: in progress, then success or failure.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

 enum class PointsRequestStatus {
    REQUESTING,     // 正在请求
    SUCCESS,        // 请求成功
    FAILED          // 请求失败
}
