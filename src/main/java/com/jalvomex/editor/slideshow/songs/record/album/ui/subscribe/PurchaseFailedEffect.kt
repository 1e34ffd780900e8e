/*
 * Shows the failure message from the failed state as a toast, then asks the view model to reset
 * purchase state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils

/**
 * 購入失敗時の処理
 */
suspend fun purchaseFailedEffect(
    failedState: SubscribeUiState.PurchaseFailed,
    viewModel: SubscribeViewModel
) {
    ToastUtils.show(failedState.message)
    viewModel.resetPurchaseState()
}
