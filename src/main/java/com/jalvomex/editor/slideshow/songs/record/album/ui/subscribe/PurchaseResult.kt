/*
 * Lists purchase outcomes, keeping verified success apart from plain success.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

/**
 * 统一的购买结果状态
 */
enum class PurchaseResult {
    SUCCESS,          // 购买成功
    VERIFY_SUCCESS,
    CANCELLED,        // 用户取消
    FAILED            // 购买失败
}
