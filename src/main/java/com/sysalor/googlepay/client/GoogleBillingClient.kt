/*
 * Wraps the Google Play Billing client to connect, cache owned purchases and product details,
 * launch purchase and upgrade flows, and report results through one PurchaseListener field. When
 * setup succeeds, onBillingSetupFinished clears and refills the purchases and products lists on an
 * IO coroutine, using the ids from the IStrategy, so setStrategy and setHook should be called
 * before connecting. Completed purchases arrive in onPurchasesUpdated, which acknowledges
 * subscriptions, consumes one-time items, stores a SubscriptionStatus row and relays the outcome.
 * queryVip and querySvip answer from the cache once fetchPurchase is set; until then they,
 * queryPurchase and the single-product lookups block the calling thread, polling with
 * SystemClock.sleep until the async callbacks answer or a timeout passes. triggerAutoPay and
 * queryAutoPayThreshold also make a blocking HTTP call through HttpUtil.
 */
package com.sysalor.googlepay.client

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingProgramAvailabilityListener
import com.android.billingclient.api.BillingProgramReportingDetailsListener
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode
import com.android.billingclient.api.LaunchExternalLinkParams
import com.android.billingclient.api.LaunchExternalLinkResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.AutoPayStatus
import com.sysalor.googlepay.data.Product
import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.disk.LocalDataSource
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.sysalor.googlepay.data.toProduct
import com.sysalor.googlepay.enjoy.Apis
import com.sysalor.googlepay.enjoy.HttpUtil
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.sysalor.googlepay.util.log
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Acts as both library listeners: init passes this object to the builder to receive purchase
 * updates, and startConnection passes it again to receive setup results.
 */
class GoogleBillingClient(
    private val context: Context
) : BillingClientStateListener,
    PurchasesUpdatedListener {

    /**
     * Set to true only when both purchase queries in queryPurchasesAsync have returned OK;
     * startConnection and fetchActive reset it. While it is true, queryVip and querySvip read the
     * purchases cache instead of querying Play.
     */
    @Volatile
    private var fetchPurchase = false

    /**
     * Holds subscriptions and the in-app purchases the strategy marks non-consumable. Billing
     * callbacks append to it while query methods iterate it from other threads, which a
     * copy-on-write list allows without locking.
     */
    private val purchases: CopyOnWriteArrayList<Purchase> = CopyOnWriteArrayList()
    /**
     * Pairs of (product type, details) filled by queryProductsAsync; pay matches on both type and
     * id, while queryProduct, queryProductCache and signAutoPay match on the id alone.
     */
    private val products = CopyOnWriteArrayList<Pair<String, ProductDetails>>()

    private val billingClient: BillingClient

    private val deviceId = "jrxc_" + Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    /**
     * Last setup response code, handed to hook.beforePayment in pay; it stays 0 until the first
     * setup result arrives.
     */
    private var clientState = 0

    /**
     * Decides which ids are consumable, non-consumable, SVIP or ATU and supplies the product list
     * fetched at setup. While it is null, no product details are prefetched and isSvipProduct
     * returns false.
     */
    private var strategy: IStrategy? = null

    private var hook: IHook? = null

    private fun getDatabase(): SubscriptionDatabase? {
        return SubscriptionDatabase.getInstance(context.applicationContext)
    }

    /**
     * Yields null when the database instance is null, so the insert in handlePurchase is then
     * skipped.
     */
    private fun getSubLocalDataSource(): LocalDataSource? {
        val db = getDatabase()
        return db?.let { LocalDataSource.getInstance(it.subscriptionStatusDao()) }
    }

    /**
     * The builder registers this object as the PurchasesUpdatedListener, so every flow started
     * with billingClient ends in onPurchasesUpdated.
     */
    init {
        billingClient = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enableBillingProgram(1)
            // 开启后支持 PENDING 状态的待处理购买（预付计划、一次性购买）
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enablePrepaidPlans()
                    .enableOneTimeProducts()
                    .build()
            )
            .build()
    }

    /**
     * 连接 Google Play 并维护
     */
    fun startConnection() {
        // Skips the call while already connected, so an open connection is neither restarted nor
        // has its fetchPurchase flag reset.
        if (!billingClient.isReady) {
            // 重新连接后需重新拉取购买数据
            fetchPurchase = false
            // The outcome is delivered later to onBillingSetupFinished; this call returns before
            // the connection is ready.
            billingClient.startConnection(this)
        }
    }

    /**
     * 获取计费配置
     */
    fun getBillingConfigAsync(
        params: GetBillingConfigParams,
        listener: BillingConfigResponseListener
    ) {
        // Reconnects when needed and then passes the request unchanged to the library; the result
        // goes only to the caller's listener.
        if (!billingClient.isReady) {
            startConnection()
        }
        billingClient.getBillingConfigAsync(params, listener)
    }

    /**
     * Same reconnect-then-forward pattern as getBillingConfigAsync; the answer goes straight to
     * the caller's listener.
     */
    fun isBillingProgramAvailableAsync(
        billingProgram: Int,
        listener: BillingProgramAvailabilityListener
    ) {
        if (!billingClient.isReady) {
            startConnection()
        }
        billingClient.isBillingProgramAvailableAsync(billingProgram, listener)
    }

    /**
     * 创建计费程序报告详细信息
     */
    fun createBillingProgramReportingDetailsAsync(
        params: BillingProgramReportingDetailsParams,
        listener: BillingProgramReportingDetailsListener
    ) {
        // Reconnects when needed, then forwards the request; nothing is cached here.
        if (!billingClient.isReady) {
            startConnection()
        }
        billingClient.createBillingProgramReportingDetailsAsync(params, listener)
    }

    /**
     * 打开外部链接
     */
    fun launchExternalLink(
        activity: Activity,
        params: LaunchExternalLinkParams,
        listener: LaunchExternalLinkResponseListener
    ) {
        // Reconnects when needed, then forwards with the caller's activity and listener.
        if (!billingClient.isReady) {
            startConnection()
        }
        billingClient.launchExternalLink(activity, params, listener)
    }

    /**
     * 商品查询
     */
    fun queryProductDetailsAsync(
        productPairs: List<Pair<String, String>>,
        listener: ProductDetailsResponseListener
    ) {
        // Each pair is (productId, productType). Unlike the other forwarding methods this one does
        // not check readiness, and its results go only to the listener, never into the products
        // cache.
        val builderList = mutableListOf<QueryProductDetailsParams.Product>()
        productPairs.forEach {
            builderList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.first)
                    .setProductType(it.second)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(builderList)
                .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener)
    }

    /**
     * Details of the product most recently launched by pay, payUpgrade or signAutoPay. Each launch
     * overwrites it, and onPurchasesUpdated and handlePurchase read it to work out a purchase's
     * product type.
     */
    var payProduct: ProductDetails? = null

    /**
     * 商品查询
     */
    private fun queryProductDetailsSync(list: List<Pair<String, String>>): MutableList<ProductDetails> {
        // Blocking lookup behind queryProduct: it issues the async query, then polls until the
        // callback fires or about 2000 ms pass. It returns whatever the callback added by then, so
        // a timeout or an empty answer gives an empty list.
        val builderList = mutableListOf<QueryProductDetailsParams.Product>()
        list.forEach {
            builderList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.first)
                    .setProductType(it.second)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(builderList)
                .build()

        // -999 is a local marker meaning the callback has not run yet; any real response code,
        // error codes included, ends the wait below.
        var code = -999
        val mutableList = mutableListOf<ProductDetails>()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            code = billingResult.responseCode
            mutableList.addAll(productDetailsList.productDetailsList)
        }

        // Polls every 5 ms. If the callback fires after 120 ms the loop exits about then; if it
        // never fires, the loop breaks once more than 2000 ms have passed and the list is returned
        // empty.
        var t = System.currentTimeMillis()
        while (code == -999) {
            if (System.currentTimeMillis() - t > 2000) {
                break
            }
            SystemClock.sleep(5)
        }

        log("billing", "productDetails:" + Gson().toJson(mutableList))

        return mutableList
    }

    /**
     * 商品查询
     */
    private fun queryProductDetailSync(productId: String, productType: String): ProductDetails? {
        // Single-product version of queryProductDetailsSync with the same 2000 ms polling wait,
        // used by pay, payUpgrade and signAutoPay when the cache has no match; it returns the
        // first detail or null.
        val builderList = mutableListOf<QueryProductDetailsParams.Product>().apply {
            add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(builderList)
                .build()

        var code = -999
        val mutableList = mutableListOf<ProductDetails>()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            code = billingResult.responseCode
            mutableList.addAll(productDetailsList.productDetailsList)
        }

        var t = System.currentTimeMillis()
        while (code == -999) {
            if (System.currentTimeMillis() - t > 2000) {
                break
            }
            SystemClock.sleep(5)
        }

        return mutableList.firstOrNull()
    }

    /**
     * 查询用户购买订单
     */
    fun queryPurchase(): ArrayList<Purchase> {
        // Issues SUBS and INAPP queries, then blocks until both callbacks have counted themselves
        // or 5000 ms pass. It builds a fresh list and does not touch the purchases cache.
        val list = arrayListOf<Purchase>()
        var time = 0 // 已返回的查询次数
        val queryPurchasesParamsSubs = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        billingClient.queryPurchasesAsync(
            queryPurchasesParamsSubs
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                for (it in purchases) {
                    Log.e("billing", "购买的商品的 sku ${it.products.first()}")
                    list.add(it)
                }
            }
            // Counted whatever the response code, so a failed query still ends the wait but adds
            // nothing from its type.
            time++
        }
        val queryPurchasesParamsInApp = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryPurchasesAsync(
            queryPurchasesParamsInApp
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                for (it in purchases) {
                    Log.e("billing", "购买的商品的 sku ${it.products.first()}")
                    val strategy = strategy
                    // In-app items the strategy calls consumable are consumed now and left out of
                    // the result, so callers such as queryVip see only the remaining purchases.
                    if (strategy != null && strategy.isConsumableProduct(it.products.first())) {
                        consumePurchase(it)
                    } else {
                        list.add(it)
                    }
                }
            }
            time++
        }
        // 所有的都过去了再返回给前面
        val timeStart = System.currentTimeMillis()
        // With both callbacks in by 300 ms it returns after about 300 ms; if one never answers, it
        // returns after 5000 ms with only the other type's purchases.
        while (true) {
            if (time >= 2 || System.currentTimeMillis() - timeStart > 5000) {
                break
            }
            // 没返回继续等待
            SystemClock.sleep(10)
        }
        return list
    }

    /**
     * 确认或消耗订单并写入本地订阅记录
     */
    private fun handlePurchase(purchase: Purchase, productType: String) {
        // Subscriptions are acknowledged and one-time items go through consumePurchase; any other
        // type gets neither, but a row is still written below.
        if (productType == BillingClient.ProductType.SUBS) { // 订阅
            acknowledgePurchase(purchase)
        } else if (productType == BillingClient.ProductType.INAPP) { // 一次性
            consumePurchase(purchase)
        }
        // Runs the database write on a new IO coroutine, so it finishes after this method returns
        // and after the acknowledge or consume request has been sent.
        CoroutineScope(Dispatchers.IO).launch {
            getSubLocalDataSource()?.let {
                val subscription = SubscriptionStatus()
                // A null order id is stored as an empty string.
                subscription.orderId = purchase.orderId ?: ""
                subscription.productId = purchase.products.first()
                subscription.purchaseTime = purchase.purchaseTime
                subscription.purchaseToken = purchase.purchaseToken
                // The type is taken from payProduct, the last product a flow was launched for, and
                // mapped by getProductType to 1 or 2.
                subscription.productType = getProductType(payProduct)
                it.insertSubscription(subscription)
            }
        }
    }

    /**
     * 确认交易
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        // An already acknowledged purchase is skipped entirely, so neither the hook nor the
        // listener hears about it again.
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // Only an OK result updates the hook (VIP on, SVIP per strategy) and tells the
            // listener; every result, failures included, is only logged otherwise.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    hook?.updateVipConfigs(
                        isVip = true,
                        isSvip = isSvipProduct(purchase.products.first())
                    )
                    // 购买成功
                    purchaseListener?.onPurchases(
                        BillingResponseCode.OK,
                        billingResult.debugMessage,
                        purchase.originalJson
                    )
                }
                log("billing", purchase.purchaseToken)
                log(
                    "billing",
                    "确认交易信息 : responseCode =  ${billingResult.responseCode}" +
                            "message : ${billingResult.debugMessage}"
                )
            }
        }
    }

    /**
     * 消耗商品
     */
    private fun consumePurchase(purchase: Purchase) {
        // The checks run in this order: a non-consumable product is acknowledged instead of
        // consumed and the method returns; a product that is not consumable stops here; only a
        // consumable product reaches consumeAsync. With no strategy set, nothing is sent.
        strategy?.let {
            if (it.isNonConsumableProduct(purchase.products.first())) {
                // 新的不消耗的商品类型，做确认交易处理原有的消耗恢复功能
                acknowledgePurchase(purchase)
                return
            }
        }
        strategy?.let {
            if (!it.isConsumableProduct(purchase.products.first())) {
                return
            }
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // On OK the hook is told first, then the current listener receives OK with the
            // purchase JSON; failures are only logged.
            billingClient.consumeAsync(consumeParams) { billingResult, _ ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    hook?.onPurchaseConsumed(purchase)
                    // 购买成功
                    purchaseListener?.onPurchases(
                        BillingResponseCode.OK,
                        billingResult.debugMessage,
                        purchase.originalJson
                    )
                }
                log(
                    "billing", "消耗内购商品 : responseCode =  ${billingResult.responseCode}" +
                            "message : ${billingResult.debugMessage}"
                )
            }
        }
    }

    fun consumePurchase(productId: String, purchaseListener: PurchaseListener?) {
        // Blocks for up to about 5 s in queryPurchase, which has already consumed
        // strategy-consumable in-app items and left them out, so only the purchases still in that
        // list can match here.
        val purchaseList = queryPurchase()
        for (i in purchaseList.indices) {
            val purchase = purchaseList[i]
            // Consumes the first purchase whose product list contains productId, then stops.
            // Results go to the listener passed in, not the field: OK with the purchase JSON on
            // success, -1 otherwise. With no match the listener is never called.
            if (purchase.products.isNotEmpty()
                && purchase.products.contains(productId)
            ) {
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.consumeAsync(consumeParams) { billingResult, _ ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        purchaseListener?.onPurchases(
                            BillingResponseCode.OK,
                            billingResult.debugMessage,
                            purchase.originalJson
                        )
                        log(
                            "billing", "消耗内购商品 : responseCode =  ${billingResult.responseCode}" +
                                    "message : ${billingResult.debugMessage}"
                        )
                    } else {
                        purchaseListener?.onPurchases(-1, billingResult.debugMessage, "failure:")
                    }
                }
                break
            }
        }
    }

    private fun isSubsProduct(productId: String): Boolean {
        // Reads only the products cache; an id that is not cached gives null, hence false, and
        // onPurchasesUpdated then treats the purchase as INAPP.
        return queryProductCache(productId)?.type == "subs"
    }

    private fun isSvipProduct(productId: String): Boolean {
        // Returns false when no strategy is set.
        return strategy?.isSvipProduct(productId) ?: false
    }

    /**
     * 支付商品
     */
    fun pay(
        activity: WeakReference<Activity?>,
        productId: String,
        productType: String,
        accountId: String = deviceId,
        profileId: String = "",
        purchaseListener: PurchaseListener
    ) {
        // Hook calls happen before any lookup, so they run even if no product is found and no flow
        // starts.
        hook?.registerDevice()
        hook?.beforePayment(clientState)

        // Replaces any earlier listener; every later async result, from this flow or a previous
        // one, goes to this listener.
        this.purchaseListener = purchaseListener
        // The cache must match both type and id; on a miss it falls back to a blocking fetch of up
        // to about 2000 ms, so pay blocks the calling thread. No details means nothing is launched
        // and the listener is not called.
        val productDetails = products.firstOrNull {
            it.first == productType && it.second.productId == productId
        }?.second ?: queryProductDetailSync(productId, productType)
        productDetails?.let {
            this.payProduct = it
            // A subscription uses the offer token of its first offer; with no offers the list is
            // null and the flow is not launched. For example, a SUBS product with two offers buys
            // the first; an INAPP product needs no token.
            val productDetailsParamsList = if (it.productType == BillingClient.ProductType.SUBS) {
                it.subscriptionOfferDetails?.firstOrNull()?.let {
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(it.offerToken)
                            .build()
                    )
                }
            } else {
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            }
            productDetailsParamsList?.let {
                hook?.reportPayment()
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId)
                    .build()
                // The activity is held weakly; if it has been collected, reportPayment has already
                // been sent but no flow is launched.
                activity.get()?.let { context ->
                    billingClient.launchBillingFlow(context, params)
                }
            }
        }
    }

    /**
     * 订阅用户升级
     */
    fun payUpgrade(
        activity: WeakReference<Activity?>,
        oldPurchase: Purchase,
        newProductId: String,
        listener: PurchaseListener
    ) {
        hook?.registerDevice()

        this.purchaseListener = listener
        // Looks in the cache for a SUBS entry with the new id, or else fetches it with a blocking
        // wait of up to about 2000 ms.
        val productDetails =
            products.firstOrNull {
                it.first == BillingClient.ProductType.SUBS &&
                        it.second.productId == newProductId
            }?.second ?: queryProductDetailSync(newProductId, BillingClient.ProductType.SUBS)

        productDetails?.let {
            this.payProduct = it
            val productDetailsParamsList = if (it.productType == BillingClient.ProductType.SUBS) {
                it.subscriptionOfferDetails?.firstOrNull()?.let {
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(it.offerToken)
                            .build()
                    )
                }
            } else {
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            }

            productDetailsParamsList?.let {
                hook?.reportPayment()
                // Replaces the old purchase identified by its token; CHARGE_PRORATED_PRICE is the
                // library's mode that charges the prorated price difference immediately.
                val subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchase.purchaseToken)
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                    .build()

                val params = BillingFlowParams.newBuilder()
                    .setSubscriptionUpdateParams(
                        subscriptionUpdateParams
                    )
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                // The outcome of the upgrade arrives in onPurchasesUpdated like any other
                // purchase.
                activity.get()?.let { context ->
                    billingClient.launchBillingFlow(context, params)
                }
            }
        }
    }

    /**
     * 购买一次性商品并开启自动储值
     */
    fun signAutoPay(
        activity: WeakReference<Activity?>,
        productId: String,
        balanceThreshold: Int,
        accountId: String = deviceId,
        profileId: String = "",
        listener: PurchaseListener
    ) {
        hook?.registerDevice()

        this.purchaseListener = listener
        // Matches the cache by id alone, then falls back to a blocking INAPP fetch of up to about
        // 2000 ms.
        val productDetails = products.firstOrNull {
            it.second.productId == productId
        }?.second ?: queryProductDetailSync(productId, BillingClient.ProductType.INAPP)

        // When no details are found the current listener receives 3 and the method returns before
        // payProduct is changed.
        if (productDetails == null) {
            this.purchaseListener?.onPurchases(
                3,
                "Product not found",
                "Product $productId not available"
            )
            return
        }

        this.payProduct = productDetails

        // No served Play Billing version has autoPayDetails, so no offer supports AutoTopUp.
        val autoPayDetails: Any? = null

        if (autoPayDetails == null) {
            this.purchaseListener?.onPurchases(
                3,
                "AutoTopUp not supported",
                "Product $productId does not support AutoTopUp"
            )
            return
        }

        val productDetailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()

        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setObfuscatedAccountId(accountId)
            .setObfuscatedProfileId(profileId)
            .build()

        activity.get()?.let { activity ->
            billingClient.launchBillingFlow(activity, params)
        }
    }

    /**
     * 自动储值触发接口
     * 必须在非 UI 线程调用！请使用 Thread、Coroutines with Dispatchers.IO 或 BackgroundExecutor。
     *
     * 触发点ID
     * 用于产品上报分析，以确定是哪个触发点触发了自动储值。
     * 每个触发点都应使用唯一ID，您可以根据业务需求自定义此ID。
     */
    fun triggerAutoPay(pointId: String = deviceId, listener: PurchaseListener) {
        // The main-thread check throws only when GoogleBilling.debug is set; otherwise a
        // main-thread call simply blocks for the purchase query and the HTTP request.
        if (GoogleBilling.debug && Looper.myLooper() == Looper.getMainLooper()) {
            error("triggerAutoPay() must not be called on the main thread. Use Thread, Coroutines with Dispatchers.IO, or a background executor.")
        }

        this.purchaseListener = listener
        // Uses the first purchase whose first product the strategy marks as ATU; with no strategy
        // nothing matches and the listener receives -1.
        val purchase = queryPurchase().find {
            strategy?.isAtuProduct(it.products.first()) == true
        }
        if (purchase == null) {
            purchaseListener?.onPurchases(
                -1,
                "Invalid purchase",
                "AutoPay sign purchase is empty"
            )
            return
        }

        // 获取原始的产品ID和Token
        val originalProductId = purchase.products.first()
        val purchaseToken = purchase.purchaseToken
        if (purchaseToken.isEmpty()) {
            purchaseListener?.onPurchases(
                -1,
                "Invalid token",
                "Purchase token is empty"
            )
            return
        }

        // 通知服务端触发自动储值
        try {
            log("billing", "AutoPay triggered with token: $purchaseToken")

            hook?.reportPayment()

            // The request carries the purchase's id, token, time and order id plus the pointId.
            val params = hashMapOf<String, Any?>(
                "productType" to "1",
                "productId" to originalProductId,
                "purchaseToken" to purchaseToken,
                "purchaseTime" to purchase.purchaseTime,
                "orderId" to purchase.orderId,
                "pointId" to pointId,
            ).apply {
                // putAll runs after the fields above, so a default parameter with the same key
                // overwrites them.
                putAll(HttpUtil.getDefaultParams())
            }

            val url = "${Apis.BASE_URL}googlePay/autoPayPurchaseTrigger.html"
            val bodyString = Gson().toJson(params)
            // The string returned by HttpUtil.encrypt is treated as the server response and parsed
            // as JSON below.
            val resultString = HttpUtil.encrypt(url, bodyString)

            if (resultString.isEmpty()) {
                purchaseListener?.onPurchases(
                    -1,
                    "Empty response from server",
                    "Server returned empty response"
                )
                return
            }

            // The inner catch reports parse errors with the raw response; the outer catch covers
            // failures of the request itself and everything else.
            try {
                val autoPayStatus = Gson().fromJson(resultString, AutoPayStatus::class.java)

                if (autoPayStatus == null) {
                    log("billing", "Failed to parse AutoPay response: $resultString")
                    purchaseListener?.onPurchases(
                        -1,
                        "Invalid response format",
                        "Failed to parse server response"
                    )
                    return
                }

                // 处理业务层返回结果
                if (autoPayStatus.retCode == 1) {
                    // 触发成功
                    log(
                        "billing",
                        "AutoPay registered successfully. Token: ${autoPayStatus.token}"
                    )
                    // Only retCode 1 counts as success: the listener gets OK with retMsg and the
                    // raw response; any other code gives -1 with the same fields.
                    purchaseListener?.onPurchases(
                        BillingResponseCode.OK,
                        autoPayStatus.retMsg,
                        resultString
                    )
                } else {
                    // 记录失败详情
                    log(
                        "billing",
                        "AutoPay failed with code: ${autoPayStatus.retCode}, msg: ${autoPayStatus.retMsg}"
                    )
                    purchaseListener?.onPurchases(
                        -1,
                        autoPayStatus.retMsg,
                        resultString
                    )
                }

            } catch (e: Exception) {
                log("billing", "Error parsing AutoPay response: ${e.message}")
                purchaseListener?.onPurchases(
                    -1,
                    "Failed to parse response: ${e.message}",
                    resultString
                )
            }
        } catch (e: Exception) {
            log("billing", "AutoPay exception: ${e.message}")
            purchaseListener?.onPurchases(
                -1,
                "AutoPay failed: ${e.message}",
                "Exception during AutoPay trigger"
            )
        }
    }

    /**
     * 查询用户自动储值阈值
     * 必须在非 UI 线程调用！请使用 Thread、Coroutines with Dispatchers.IO 或 BackgroundExecutor。
     * @param productId 产品ID，用于查询特定产品的阈值
     * @return 自动储值阈值，不存在时返回0
     */
    fun queryAutoPayThreshold(productId: String, pointId: String = deviceId): Int {
        // Same debug-only main-thread check as triggerAutoPay; this method also blocks on
        // queryPurchase and an HTTP call.
        if (GoogleBilling.debug && Looper.myLooper() == Looper.getMainLooper()) {
            error("queryAutoPayThreshold() must not be called on the main thread. Use Thread, Coroutines with Dispatchers.IO, or a background executor.")
        }

        // With a productId, the purchase's first product must equal it and be ATU; with an empty
        // productId, the first ATU purchase of any id is used.
        val purchase = queryPurchase().find {
            if (productId.isNotEmpty()) {
                it.products.first() == productId && strategy?.isAtuProduct(
                    it.products.getOrNull(0) ?: ""
                ) == true
            } else {
                strategy?.isAtuProduct(it.products.getOrNull(0) ?: "") == true
            }
        }

        // Every miss or failure below returns 0, the same value used when the threshold itself is
        // zero.
        if (purchase == null) {
            log("billing", "No ATU purchase found for productId: $productId")
            return 0
        }

        // 查询阈值
        val purchaseProductId = purchase.products.firstOrNull() ?: return 0
        val purchaseToken = purchase.purchaseToken

        if (purchaseToken.isEmpty()) {
            log("billing", "Purchase token is empty")
            return 0
        }

        try {
            val params = hashMapOf<String, Any?>(
                "productId" to purchaseProductId,
                "purchaseToken" to purchaseToken,
                "pointId" to pointId,
            ).apply {
                putAll(HttpUtil.getDefaultParams())
            }

            // Same request shape as triggerAutoPay minus the purchase time and order id, sent to
            // the threshold endpoint.
            val url = "${Apis.BASE_URL}googlePay/getAutoPayPurchaseThreshold.html"
            val bodyString = Gson().toJson(params)
            val resultString = HttpUtil.encrypt(url, bodyString)

            if (resultString.isEmpty()) {
                log("billing", "Empty response from server")
                return 0
            }

            val autoPayStatus = Gson().fromJson(resultString, AutoPayStatus::class.java)

            if (autoPayStatus == null) {
                log("billing", "Failed to parse AutoPay threshold response: $resultString")
                return 0
            }

            // 处理业务层返回结果
            if (autoPayStatus.retCode == 1) {
                val threshold = autoPayStatus.balanceThreshold
                log("billing", "AutoPay threshold queried successfully. Threshold: $threshold")
                return threshold
            } else {
                log(
                    "billing",
                    "AutoPay threshold query failed with code: ${autoPayStatus.retCode}, msg: ${autoPayStatus.retMsg}"
                )
                return 0
            }

        } catch (e: Exception) {
            log("billing", "Exception while querying AutoPay threshold: ${e.message}")
            return 0
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Stored for hook.beforePayment even when setup fails.
        clientState = billingResult.responseCode

        // On failure the caches are left as they were and fetchPurchase stays false, so queryVip
        // and querySvip keep using their blocking paths.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // 恢复用户订阅状态
            // 商品数据
            CoroutineScope(Dispatchers.IO).launch {
                // Both caches are cleared before being refilled; the two query methods below only
                // send requests, so the coroutine ends quickly and the lists fill as the callbacks
                // arrive.
                purchases.clear()
                products.clear()

                queryPurchasesAsync()
                queryProductsAsync()
            }
        }
    }

    private fun queryPurchasesAsync() {
        // Counter shared by both callbacks: only OK responses increment it, the first one clears
        // the cache, and the second marks the cache complete. If either query fails, fetchPurchase
        // stays false.
        var i = 0
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // Either callback can come first. Example: SUBS returns one subscription, so
                    // i=1, the cache is cleared and the sub is added; then INAPP returns none, so
                    // i=2, fetchPurchase becomes true and the hook gets isVip=true.
                    if (++i == 1) {
                        purchases.clear()
                    }
                    purchaseList.forEach {
                        Log.e("billing", "购买的商品的 sku ${it.products.first()}")
                        purchases.add(it)
                        // acknowledgePurchase skips already acknowledged purchases, so restoring
                        // the cache only acknowledges new ones.
                        acknowledgePurchase(it) // 订阅商品需要做确认交易处理
                        log("billing", "已购买-订阅 :" + Gson().toJson(it))
                    }

                    // Whichever callback is second sets the flag and pushes the final VIP and SVIP
                    // state to the hook.
                    fetchPurchase = i == 2

                    // svip
                    if (fetchPurchase) {
                        val hvip = purchases.isNotEmpty()
                        val svip = purchases.firstOrNull { isSvipProduct(it.products.first()) }
                        hook?.updateVipConfigs(
                            isVip = hvip,
                            isSvip = svip != null
                        )
                    }
                }
            })

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (++i == 1) {
                        purchases.clear()
                    }
                    purchaseList.forEach {
                        Log.e("billing", "购买的商品的 sku ${it.products.first()}")
                        // Non-consumable in-app purchases stay in the cache; every other in-app
                        // purchase goes to consumePurchase, which consumes it only if the strategy
                        // marks it consumable.
                        strategy?.let { strategy ->
                            if (strategy.isNonConsumableProduct(it.products.first())) {
                                purchases.add(it)
                            } else {
                                consumePurchase(it)
                            }
                        } ?: consumePurchase(it)
                        log("billing", "已购买-内购 :" + Gson().toJson(it))
                    }

                    // Same completion rule as the SUBS callback: the second OK response marks the
                    // cache ready.
                    fetchPurchase = i == 2

                    // svip
                    if (fetchPurchase) {
                        val hvip = purchases.isNotEmpty()
                        val svip = purchases.firstOrNull { isSvipProduct(it.products.first()) }
                        hook?.updateVipConfigs(
                            isVip = hvip,
                            isSvip = svip != null
                        )
                    }
                }
            })
    }

    private fun queryProductsAsync() {
        // Counter shared by the two detail callbacks: the first OK response clears products and
        // the second appends to it.
        var i = 0
        val productSubsMap = ConcurrentHashMap<String, String>()
        val productInAppMap = ConcurrentHashMap<String, String>()
        // Only the values of the strategy's map are read, as (id, type) pairs; keying by id
        // removes duplicates. With no strategy, or an empty map, no query is sent and the products
        // list stays as the caller left it.
        strategy?.products()?.forEach {
            val productId = it.value.first
            val productType = it.value.second
            if (productType == BillingClient.ProductType.SUBS) {
                productSubsMap[productId] = productType
            } else {
                productInAppMap[productId] = productType
            }
        }

        val subList = mutableListOf<QueryProductDetailsParams.Product>()
        for ((productId, productType) in productSubsMap) {
            subList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }
        // An empty group sends no request, so the counter may reach only 1.
        if (subList.isNotEmpty()) {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(subList)
                    .build()
            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, result ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (++i == 1) {
                        products.clear()
                    }
                    // Each entry is keyed by the type that Play reports for the detail.
                    result.productDetailsList.forEach { productDetails ->
                        products.add(
                            Pair(
                                productDetails.productType,
                                productDetails
                            )
                        )
                        log(
                            "billing",
                            "商品 Subs id:" + productDetails.productId +
                                    "\n:" + Gson().toJson(
                                productDetails.subscriptionOfferDetails?.get(
                                    0
                                )?.pricingPhases
                            )
                        )
                    }
                }
            }
        }

        val inApList = mutableListOf<QueryProductDetailsParams.Product>()
        for ((productId, productType) in productInAppMap) {
            inApList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }
        if (inApList.isNotEmpty()) {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(inApList)
                    .build()
            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, result ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (++i == 1) {
                        products.clear()
                    }
                    result.productDetailsList.forEach { productDetails ->
                        products.add(
                            Pair(
                                productDetails.productType,
                                productDetails
                            )
                        )
                        log(
                            "billing",
                            "商品 InApp id:" + productDetails.productId +
                                    "\n: " + Gson().toJson(
                                        productDetails.oneTimePurchaseOfferDetails.toString()
                                    )
                        )
                    }
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.e(
            "billing",
            "响应code :${billingResult.responseCode} \n" +
                    "response msg : ${billingResult.debugMessage}"
        )
        // Checked before the empty-list test, so an already-owned result is reported as 5 even
        // when no purchases come with it.
        if (billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchaseListener?.onPurchases(
                5,
                billingResult.debugMessage,
                "failure: the item is already owned."
            )
            return
        }
        // Any other response that arrives without purchases, cancellations included, is reported
        // as 1 here, so the branches below only see non-empty lists.
        if (purchases.isNullOrEmpty()) {
            purchaseListener?.onPurchases(
                1,
                billingResult.debugMessage,
                "failure: MutableList<Purchase> is null"
            )
            return
        }
        when (billingResult.responseCode) {
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                purchaseListener?.onPurchases(
                    2,
                    billingResult.debugMessage,
                    "failure: feature not supported or service disconnected"
                )
            }

            BillingResponseCode.USER_CANCELED -> {
                purchaseListener?.onPurchases(
                    BillingResponseCode.USER_CANCELED,
                    billingResult.debugMessage,
                    "failure: user canceled"
                )
            }

            BillingResponseCode.OK -> {
                // 过滤掉消耗品类型的商品
                this.purchases.addAll(purchases.filter {
                    strategy?.isConsumableProduct(it.products.first()) != true
                })
                // For each purchase the listener first gets -2 as an interim notice; the final OK
                // comes later from the acknowledge or consume callback started in handlePurchase.
                purchases.forEach {
                    val obfuscatedAccountId = it.accountIdentifiers?.obfuscatedAccountId
                    if (obfuscatedAccountId?.contains(deviceId) == true) {
                        hook?.reportPurchase(it)
                    }

                    purchaseListener?.onPurchases(
                        -2,
                        "pay success and verifying",
                        "verify : start verify purchase"
                    )

                    // The type comes from payProduct when its id matches, else from the cache,
                    // else defaults to INAPP. Example: after pay for subscription "a", a purchase
                    // of "a" is SUBS; a purchase of an uncached "b" becomes INAPP and goes to
                    // consumePurchase.
                    val productType = payProduct?.takeIf { p ->
                        p.productId == it.products.first()
                    }?.productType ?: (if (isSubsProduct(it.products.first())) {
                        BillingClient.ProductType.SUBS
                    } else {
                        BillingClient.ProductType.INAPP
                    })

                    handlePurchase(it, productType)
                }
            }

            else -> {
                purchaseListener?.onPurchases(
                    1,
                    billingResult.debugMessage,
                    "failure: unKnow error"
                )
            }
        }
    }

    /**
     * Single listener shared by every flow; pay, payUpgrade, signAutoPay and triggerAutoPay
     * replace it, unbind clears it, and each async callback reads it when it fires.
     */
    private var purchaseListener: PurchaseListener? = null

    /**
     * Should be set before the connection completes, since the setup refresh and several purchase
     * callbacks call the hook.
     */
    fun setHook(hook: IHook) {
        this.hook = hook
    }

    /**
     * Must be set before setup finishes for the setup refresh to fetch product details and sort
     * in-app purchases.
     */
    fun setStrategy(strategy: IStrategy) {
        this.strategy = strategy
    }

    // 1：一次性商品，2：订阅
    private fun getProductType(productDetails: ProductDetails?): Int {
        // The type is lowercased before the comparison; null details, or any type other than
        // in-app, give 2.
        return if (productDetails?.productType?.lowercase() == BillingClient.ProductType.INAPP) {
            1
        } else {
            2
        }
    }

    fun queryProduct(productId: String, productType: String): Product? {
        // Cache lookup by id, falling back to a blocking fetch of up to about 2000 ms; the fetched
        // details are not added to the cache.
        val productDetails = products.firstOrNull {
            it.second.productId == productId
        }?.second ?: queryProductDetailsSync(listOf(Pair(productId, productType))).firstOrNull()
        return productDetails?.toProduct()
    }

    fun queryProductCache(productId: String): Product? {
        // Reads only the products cache and never calls Play, so it returns null until the setup
        // refresh has stored the id.
        val productDetails = products.firstOrNull {
            it.second.productId == productId
        }?.second
        return productDetails?.toProduct()
    }

    fun queryVip(): Boolean {
        // With a complete cache, any cached subscription or non-consumable in-app purchase counts
        // as VIP.
        if (fetchPurchase) {
            return purchases.isNotEmpty()
        }
        if (!billingClient.isReady) {
            val t = System.currentTimeMillis()
            var b = false
            // Checks the time, then the flag, then sleeps 50 ms and rechecks readiness. If the
            // client becomes ready after 150 ms, the next iteration exits and the method recurses;
            // after 2000 ms it starts a connection and returns false.
            while (true) {
                if (System.currentTimeMillis() - t > 2000) {
                    break
                }
                if (b) {
                    break
                }
                SystemClock.sleep(50)
                b = b || billingClient.isReady
            }
            if (b) {
                return queryVip()
            }
            startConnection()
            return false
        } else {
            // Blocks for up to about 5 s; queryPurchase also consumes consumable in-app items as a
            // side effect.
            return queryPurchase().isNotEmpty()
        }
    }

    fun querySvip(): Boolean {
        // Same three paths as queryVip, but only purchases whose first product the strategy marks
        // as SVIP count.
        if (fetchPurchase) {
            return purchases.firstOrNull { isSvipProduct(it.products.first()) } != null
        }
        if (!billingClient.isReady) {
            val t = System.currentTimeMillis()
            var b = false
            while (true) {
                if (System.currentTimeMillis() - t > 2000) {
                    break
                }
                if (b) {
                    break
                }
                SystemClock.sleep(50)
                b = b || billingClient.isReady
            }
            if (b) {
                return querySvip()
            }
            startConnection()
            return false
        } else {
            return queryPurchase().firstOrNull { isSvipProduct(it.products.first()) } != null
        }
    }

    /**
     * 应用内消息传递
     */
    fun inAppMessaging(activity: Activity) {
        // Asks Play to show transactional messages; a SUBSCRIPTION_STATUS_UPDATED result refreshes
        // the caches through fetchActive, and every other result is ignored.
        val inAppMessageParams = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(
                InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL
            ).build()

        billingClient.showInAppMessages(
            activity,
            inAppMessageParams
        ) { inAppMessageResult ->
            if (inAppMessageResult.responseCode ==
                InAppMessageResponseCode.NO_ACTION_NEEDED
            ) {
                // No action needed
            } else if (inAppMessageResult.responseCode ==
                InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED
            ) {
                // Check purchase status
                fetchActive()
            }
        }
    }

    fun fetchActive() {
        // When disconnected it only reconnects; a successful setup then refreshes both caches
        // through onBillingSetupFinished.
        if (!billingClient.isReady) {
            launch(Dispatchers.IO) {
                startConnection()
            }
        } else {
            launch(Dispatchers.IO) {
                // Resetting the flag sends queryVip and querySvip down their blocking paths until
                // both purchase callbacks return; the caches are not cleared here but by the first
                // OK callback of each query.
                fetchPurchase = false
                queryPurchasesAsync()
                queryProductsAsync()
            }
        }
    }

    fun unbind() {
        // Only drops the listener, so later callbacks report to no one; the billing connection
        // stays open.
        purchaseListener = null
    }

    /**
     * 在 CoroutineScope 内容发生了异常，会在抛出异常之前，先 cancel() 掉这个 CoroutineScope 。
     */
    private fun launch(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Each call builds its own scope with a SupervisorJob and cancels it once the block ends,
        // so no scope outlives its single job.
        val scope = CoroutineScope(dispatcher + SupervisorJob())
        return scope.launch {
            try {
                block()
            } catch (e: Throwable) {
                scope.cancel()
                throw e
            }
            scope.cancel()
        }
    }

    companion object {
        const val TAG = "billing"
    }
}
