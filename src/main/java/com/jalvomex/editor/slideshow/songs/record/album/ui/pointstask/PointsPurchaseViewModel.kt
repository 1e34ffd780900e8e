/*
 * Keeps the point-purchase screen's state in one StateFlow that the UI observes, and updates it
 * from product loading and purchase callbacks. Products load from the PointsManager singleton when
 * the model is created, and loadProducts can be called again to retry. The caller marks a purchase
 * with preparePurchase, then reports the outcome through onPurchaseSuccess, onPurchaseCancelled or
 * onPurchaseFailed, and each of these clears isPurchasing. errorMessage and purchaseSuccess stay
 * set until clearError or resetPurchaseSuccess is called.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class PointsPurchaseViewModel : ViewModel() {

    companion object {
        private const val TAG = "PointsPurchaseVM"
    }

    private val pointsManager = PointsManager.getInstance()

    private val _uiState = MutableStateFlow(PointsPurchaseUiState())
    val uiState: StateFlow<PointsPurchaseUiState> = _uiState.asStateFlow()

    init {
        loadProducts()
    }

    fun loadProducts() {
        viewModelScope.launch {
            // Clears any earlier error when loading starts, so a retry does not keep showing an
            // old message.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val products = pointsManager.getPointProductList()
                Timber.tag(TAG).d("Loaded ${products.size} point products")
                _uiState.update {
                    // Selects the first product by default, or -1 for an empty list, which makes
                    // getSelectedProduct return null; for example, three products give index 0.
                    it.copy(
                        products = products,
                        selectedIndex = if (products.isNotEmpty()) 0 else -1,
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to load point products")
                // On failure only the loading flag and message change, so any previously loaded
                // products and selection stay as they were.
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = e.message)
                }
            }
        }
    }

    fun selectProduct(index: Int) {
        val products = _uiState.value.products
        // Out-of-range indices are ignored, so the current selection does not change.
        if (index in products.indices) {
            _uiState.update { it.copy(selectedIndex = index) }
        }
    }

    fun getSelectedProduct(): PointProductOption? {
        val state = _uiState.value
        // Guards against the -1 empty-list index and against an index that no longer fits after
        // products were reloaded.
        return if (state.selectedIndex in state.products.indices) {
            state.products[state.selectedIndex]
        } else null
    }

    /**
     * Pairs the selected product's paymentOptions with the fixed "inapp" type, or returns null
     * when nothing is selected.
     */
    fun getPurchaseParams(): Pair<String, String>? {
        val product = getSelectedProduct() ?: return null
        val productType = "inapp"
        return Pair(product.paymentOptions, productType)
    }

    fun preparePurchase() {
        _uiState.update { it.copy(isPurchasing = true) }
    }

    fun onPurchaseVerifySuccess() {
        Timber.tag(TAG).d("Purchase verify success")
    }

    fun onPurchaseSuccess() {
        Timber.tag(TAG).d("Purchase success")
        _uiState.update { it.copy(isPurchasing = false, purchaseSuccess = true) }
        // The balance refresh starts after purchaseSuccess is already set, so observers may see
        // success before the new balance.
        viewModelScope.launch {
            pointsManager.updatePointsBalance()
        }
    }

    fun onPurchaseCancelled() {
        Timber.tag(TAG).d("Purchase cancelled")
        _uiState.update { it.copy(isPurchasing = false) }
    }

    fun onPurchaseFailed(message: String?) {
        Timber.tag(TAG).d("Purchase failed: $message")
        _uiState.update { it.copy(isPurchasing = false, errorMessage = message) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun resetPurchaseSuccess() {
        _uiState.update { it.copy(purchaseSuccess = false) }
    }
}
