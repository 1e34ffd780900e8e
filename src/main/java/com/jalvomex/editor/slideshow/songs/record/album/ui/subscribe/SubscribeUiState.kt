/*
 * Models the subscription screen's states, from loading products through the outcome of a
 * purchase.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

sealed class SubscribeUiState {
    object Loading : SubscribeUiState()
    data class Loaded(
        val products: List<SubscriptionProduct>,
        val selectedProduct: SubscriptionProduct?,
        val features: List<FeatureItem>,
        val isVip: Boolean = false,
        val isLoadingProducts: Boolean = false
    ) : SubscribeUiState()
    /**
     * Keeps the Loaded state from before the purchase began, so its products and selection remain
     * available while purchasing.
     */
    data class Purchasing(val previousState: Loaded) : SubscribeUiState()
    object PurchaseSuccess : SubscribeUiState()
    data class PurchaseFailed(val message: String) : SubscribeUiState()
    object PurchaseCancelled : SubscribeUiState()
}
