/*
 * Enumerates five outcomes for whether points can be consumed, including requiring VIP.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

enum class PointsCanConsumableStatus {
    TYPE_INVALID,  // type无效
    AVAILABLE,     // 可用
    UNAVAILABLE,   // 当前类型点数不可用
    NEED_VIP,      // 开通vip后才可以
    INVALID
}
