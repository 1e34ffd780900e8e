/*
 * Drives a subscription screen by loading a product list chosen by the view style, tracking the
 * selected product and the feature rows built from it, and exposing it all as one SubscribeUiState
 * flow. The caller runs initialize once, then selectProduct, getPurchaseParams and
 * preparePurchase, and reports the purchase outcome through the onPurchase callbacks.
 * restorePurchase asks the repository for VIP status instead. products, selectedProduct and
 * features are kept in fields so that selectProduct and resetPurchaseState can rebuild a Loaded
 * state after Purchasing or a result state has replaced it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

class SubscribeViewModel : ViewModel() {

    /**
     * Starts as Loading until loadProducts posts its placeholder Loaded state.
     */
    private val _uiState = MutableStateFlow<SubscribeUiState>(SubscribeUiState.Loading)
    val uiState: StateFlow<SubscribeUiState> = _uiState.asStateFlow()

    private val repository = SubscriptionVipRepository.getInstance()

    private var _viewStyle = VipViewStyle.SUBSCRIPTION
    private var _purchaseMode = AppPurchaseMode.OTHER
    /**
     * Guards initialize, so a later call cannot change viewStyle or purchaseMode or send a second
     * show event.
     */
    private var isInitialized = false
    /**
     * The working copy that selectProduct rewrites; the emitted Loaded state is a snapshot of it.
     */
    private var products = listOf<SubscriptionProduct>()
    private var selectedProduct: SubscriptionProduct? = null
    /**
     * Holds the default rows until a product is selected, then the rows from
     * updateFeaturesForProduct.
     */
    private var features = listOf<FeatureItem>()

    val viewStyle: VipViewStyle get() = _viewStyle
    val purchaseMode: AppPurchaseMode get() = _purchaseMode

    fun initialize(viewStyle: VipViewStyle, purchaseMode: AppPurchaseMode) {
        if (isInitialized) {
            Timber.tag("SubscribeVM").d("Already initialized, skipping")
            return
        }
        isInitialized = true

        _viewStyle = viewStyle
        _purchaseMode = purchaseMode
        // loadProducts reads _viewStyle, so both fields must be set before it runs.
        loadProducts()
        trackShow()
    }




    /**
     * Emits a placeholder Loaded state with the default features and isLoadingProducts = true before
     * fetching, so the screen has content while products load. It can be called again to reload.
     */
    fun loadProducts() {
        viewModelScope.launch {
            features = getDefaultFeatures()
            _uiState.value = SubscribeUiState.Loaded(
                products = emptyList(),
                selectedProduct = null,
                features = features,
                isVip = false,
                isLoadingProducts = true
            )
            try {

                products = when (_viewStyle) {
                    VipViewStyle.PROMOTE -> {
                        repository.getFirstOpenVipProducts()
                    }

                    VipViewStyle.SUBSCRIPTION -> {
                        repository.getMainSubscriptionVipProducts()
                    }
                }

                // Prefers the product the repository flagged; for example, [A, B(isSelected)]
                // gives B, [A, B] with no flag gives A, and an empty list gives null, leaving the
                // default features in place.
                selectedProduct = products.find { it.isSelected } ?: products.firstOrNull()

                selectedProduct?.let { updateFeaturesForProduct(it) }

                // Fetched after the products, so the final Loaded state is emitted only once both
                // calls have returned.
                val isVip = repository.isVip()
                _uiState.value = SubscribeUiState.Loaded(
                    products = products,
                    selectedProduct = selectedProduct,
                    features = features,
                    isVip = isVip,
                    isLoadingProducts = false
                )

            } catch (e: Exception) {
                Timber.tag("SubscribeVM").e(e, "Failed to load products")
                // On failure the placeholder from before the try stays on screen, with an empty
                // product list and default features; only the loading flag is cleared, and only if
                // nothing has replaced the Loaded state meanwhile.
                val currentState = _uiState.value
                if (currentState is SubscribeUiState.Loaded) {
                    _uiState.value = currentState.copy(isLoadingProducts = false)
                }
            }
        }
    }


    private fun getDefaultFeatures(): List<FeatureItem> {
        val application = App.get()

        return listOf(
            FeatureItem(
                application.getString(R.string.hz223),
                mapOf("%s" to "1")
            ),
            FeatureItem(
                application.getString(R.string.fp587),
                emptyMap()
            ),
            FeatureItem(
                application.getString(R.string.fp588),
                emptyMap()
            )
        )
    }

    fun selectProduct(product: SubscriptionProduct) {
        // Returns early when the same id is selected again, which avoids a redundant state
        // emission.
        if (selectedProduct?.productId == product.productId) return

        selectedProduct = product
        // Marks every product whose id matches as selected and clears the flag on all others.
        products = products.map {
            it.copy(isSelected = it.productId == product.productId)
        }
        updateFeaturesForProduct(product)

        val currentState = _uiState.value
        // When the state is Purchasing or a result state, the fields still change but nothing is
        // emitted; resetPurchaseState later picks them up.
        if (currentState is SubscribeUiState.Loaded) {
            _uiState.value = currentState.copy(
                products = products,
                selectedProduct = selectedProduct,
                features = features
            )
        }
    }

    private fun updateFeaturesForProduct(product: SubscriptionProduct) {
        val applications = App.get()
        val firebaseRemoteConfigs = FirebaseRemoteConfigs.getInstance()

        // Both texts are looked up by the product type's value, so each plan type can show its own
        // numbers.
        val concurrentText =
            firebaseRemoteConfigs.getConcurrentString(product.productType.value)
        val pointDiscountText =
            firebaseRemoteConfigs.getPointsDiscountString(product.productType.value)

        val featureList = mutableListOf<FeatureItem>()

        featureList.add(
            FeatureItem(
                applications.getString(R.string.hz223),
                mapOf("%s" to concurrentText)
            )
        )

        // The discount row is added only when a text exists and sits second in the list; for
        // example, "20" becomes "20%", giving four rows, otherwise three.
        if (pointDiscountText.isNotEmpty()) {
            featureList.add(
                FeatureItem(
                    applications.getString(R.string.hz243),
                    mapOf("%s" to "${pointDiscountText}%")
                )
            )
        }

        featureList.add(
            FeatureItem(
                applications.getString(R.string.fp587),
                emptyMap()
            )
        )

        featureList.add(
            FeatureItem(
                applications.getString(R.string.fp588),
                emptyMap()
            )
        )

        // Replaces the field but emits nothing, so callers must push features into the UI state
        // themselves.
        features = featureList
    }

    fun getPurchaseParams(): Pair<String, String>? {
        // Returns null before any product is loaded or selected.
        val product = selectedProduct ?: return null
        // Only a FOREVER product maps to "inapp"; every other type maps to "subs".
        val type = when (product.productType) {
            SKUProductType.FOREVER -> "inapp"
            else -> "subs"
        }
        return Pair(product.productId, type)
    }

    fun preparePurchase() {
        val currentState = _uiState.value
        // The Loaded snapshot is wrapped, so resetPurchaseState can fall back to it; the click is
        // tracked even when the state is not Loaded.
        if (currentState is SubscribeUiState.Loaded) {
            _uiState.value = SubscribeUiState.Purchasing(currentState)
        }
        trackPurchaseClick()
    }

    fun onPurchaseSuccess() {
        _uiState.value = SubscribeUiState.PurchaseSuccess
        trackPurchaseSuccess()
    }

    /**
     * Sets the same state and sends the same success events as onPurchaseSuccess.
     */
    fun onPurchaseVerifySuccess() {
        _uiState.value = SubscribeUiState.PurchaseSuccess
        trackPurchaseSuccess()
    }

    fun onPurchaseCancelled() {
        resetPurchaseState()
    }

    fun onPurchaseFailed(message: String?) {
        // Falls back to a generic resource text when the caller has no message; no analytics event
        // is sent for a failure.
        val errorMessage = message ?: App.get().getString(R.string.purchase_failed)
        _uiState.value = SubscribeUiState.PurchaseFailed(errorMessage)
    }

    fun restorePurchase(context: Context) {
        // Uses Purchasing as a busy state while the repository is queried.
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState is SubscribeUiState.Loaded) {
                _uiState.value = SubscribeUiState.Purchasing(currentState)
            }

            try {
                val isVip = repository.isVip()
                if (isVip) {
                    // Marks the app as VIP before emitting success, so anything reacting to
                    // PurchaseSuccess sees the flag already set.
                    App.get().setVip(true)
                    _uiState.value = SubscribeUiState.PurchaseSuccess
                    Timber.tag("SubscribeVM").d("Restore successful, user is VIP")
                } else {
                    val errorMsg =
                        App.get().getString(R.string.restore_failed_you_havent_purchased_before)
                    _uiState.value = SubscribeUiState.PurchaseFailed(errorMsg)
                    Timber.tag("SubscribeVM").d("Restore failed, no valid subscription")
                }
            } catch (e: Exception) {
                Timber.tag("SubscribeVM").e(e, "Restore error")
                val errorMsg = App.get().getString(R.string.failed_to_restore_please_retry)
                _uiState.value = SubscribeUiState.PurchaseFailed(errorMsg)
            }
        }
    }

    fun resetPurchaseState() {
        // Builds the state from the fields rather than the Purchasing snapshot, so a selection
        // made meanwhile is kept; isVip is reset to false.
        _uiState.value = SubscribeUiState.Loaded(
            products = products,
            selectedProduct = selectedProduct,
            features = features,
            isVip = false
        )
    }

    /**
     * Each tracker sends two events: one with a fixed name and one that embeds purchaseMode's
     * eventNameStr, so totals and per-mode counts are recorded.
     */
    private fun trackShow() {
        "VIP_\u603b_\u5c55\u793a".analysis()
        "VIP_${_purchaseMode.eventNameStr}_\u5c55\u793a".analysis()
    }

    private fun trackPurchaseClick() {
        "VIP_\u603b_\u5c55\u793a_\u70b9\u51fb".analysis()
        "VIP_${_purchaseMode.eventNameStr}_\u5c55\u793a_\u70b9\u51fb".analysis()
    }

    private fun trackPurchaseSuccess() {
        "VIP_\u603b_\u5c55\u793a_\u70b9\u51fb_\u6210\u529f".analysis()
        "VIP_${_purchaseMode.eventNameStr}_\u5c55\u793a_\u70b9\u51fb_\u6210\u529f".analysis()
    }
}
