/*
 * Calls the success callback first, then the close callback, in order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

/**
 * 購入成功時の処理
 */
suspend fun purchaseSuccessEffect(
    onPurchaseSuccess: () -> Unit,
    onClose: () -> Unit
) {
    onPurchaseSuccess()
    onClose()
}
