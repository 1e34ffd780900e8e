/*
 * A suspend wrapper that only asks the view model to reset purchase state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

/**
 * 購入状態をリセットする
 */
suspend fun resetPurchaseEffect(viewModel: SubscribeViewModel) {
    viewModel.resetPurchaseState()
}
