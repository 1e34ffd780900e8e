/*
 * Keeps the last purchase's PayData in a private preferences file and turns server-verified
 * purchases and subscription renewals into revenue events for Firebase, the App Events wrapper and
 * AppsFlyer. A purchase flow calls cache and report; check later re-reads the cached subscription
 * on its own coroutine and passes it to report in open-check mode to catch renewals. report hands
 * the record and the product's price to verify, which posts them to the backend, and only a parsed
 * OrderResult leads to any event. The persisted orderCount stops a renewal from being reported
 * twice.
 */
package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import android.content.Context
import android.os.Bundle

import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.Product
import com.sysalor.points.api.EnjoyEncryptApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.analytic.AppEventUtil
import com.jalvomex.editor.slideshow.songs.record.album.analytic.AppsFlyerEventUtil
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

object PayValue {

    private const val TAG = "PayValue"
    private const val SKU_CACHE = "sku_cache"

    /**
     * Runs only while queryVip reports an active VIP, and only for a cached record of type "subs".
     * It reports with isOpenCheck true, so only the renewal branch of report can fire, never the
     * purchase or add-to-cart events.
     */
    fun check() {
        GlobalScope.launch {
            if (!GoogleBilling.queryVip()) {
                return@launch
            }
            val sku = getSp(SKU_CACHE, "")
            val data = data(sku) ?: return@launch
            if (data.productType == "subs") {
                val product = GoogleBilling.queryProduct(sku, "subs")
                if (product != null) {
                    report(product, true, false, false, data)
                }
            }
        }
    }

    /**
     * Writes the record under its own productId and also makes that id the single remembered SKU,
     * so caching a second product replaces the one check will inspect.
     */
    suspend fun cache(data: PayData) {
        withContext(Dispatchers.IO) {
            val json = Gson().toJson(data)
            setSp(data.productId, json)
            setSp(SKU_CACHE, data.productId)
        }
    }

    /**
     * Parsing errors are caught and give null, so a broken entry makes callers skip their work
     * instead of throwing.
     */
    suspend fun data(productId: String): PayData? {
        return withContext(Dispatchers.IO) {
            val json = getSp(productId, "")
            try {
                Gson().fromJson(json, PayData::class.java)
            } catch (ex: Throwable) {
                null
            }
        }
    }

    suspend fun report(
        product: Product,
        isOpenCheck: Boolean,
        isTrial: Boolean,
        isOffer: Boolean,
        payData: PayData
    ) {
        // With isOffer set, the offer price is used when an offer exists, otherwise the base
        // price; both are in micros.
        val price: Long
        if (isOffer) {
            price = product.offer?.priceAmountMicros ?: product.priceAmountMicros
        } else {
            price = product.priceAmountMicros
        }
        // Converts micros to a decimal string in currency units, e.g. 4990000 / 1E6F gives "4.99",
        // which verify sends to the server.
        val ratio = "${price / 1E6F}"
        Timber.tag(TAG)
            .d("report: productId=${payData.productId}, price=$ratio, isOpenCheck=$isOpenCheck, isTrial=$isTrial, isOffer=${isOffer}")
        val orderResult = verify(payData, product.priceCurrencyCode, ratio)
        // A null result, from a network or parse failure, skips every event below.
        if (orderResult != null) {
            if (payData.productType != "subs") {
                // 下单
                logEvent("StartTrial", orderResult.usd_price, 1, payData.orderId, "INAPP")
                logEventAppsFlyer("af_purchase", orderResult.usd_price, payData.orderId, "INAPP")
                logSubsEvent(orderResult.usd_price)
            } else if (!isOpenCheck) {
                if (isTrial) {
                    // 加入购物车
                    if (orderResult.payStatus == 1 || orderResult.payStatus == 2) {
                        logEvent("fb_mobile_add_to_cart", orderResult.usd_price, 1, payData.orderId)
                        logEventAppsFlyer("af_add_to_cart", orderResult.usd_price, payData.orderId)
                    }
                } else {
                    // 下单
                    logEvent("StartTrial", orderResult.usd_price, 1, payData.orderId)
                    logEventAppsFlyer("af_purchase", orderResult.usd_price, payData.orderId)
                    logSubsEvent(orderResult.usd_price)
                }
            } else {
                // Renewals are counted only when subscription_state is 1 and the server's
                // cur_order_id includes this record's orderId.
                if (orderResult.subscription_state == 1) {
                    // 获取curOrderId
                    val localOrderCount = if (orderResult.cur_order_id.contains(payData.orderId)) {
                        if (orderResult.cur_order_id.contains("..")) {
                            (orderResult.cur_order_id.split("..")[1]).toInt() + 2
                        } else {
                            1
                        }
                    } else 0
                    val orderCount = payData.orderCount
                    // Only growth beyond the stored count is reported: stored 2 and derived 5
                    // report 3 renewals worth usd_price * 3, then the new count is cached so the
                    // next check starts from 5.
                    if (localOrderCount > orderCount) {
                        payData.orderCount = localOrderCount
                        val value = orderResult.usd_price * (localOrderCount - orderCount)
                        // 视为续费，单独上报
                        logEvent("Subscribe", value, (localOrderCount - orderCount), payData.orderId)
                        logEventAppsFlyer("af_subscribe", value, payData.orderId)
                        logSubsEvent(value)

                        cache(payData)
                    }
                }
            }
        }
    }

    private suspend fun verify(data: PayData, currencyCode: String, price: String): OrderResult? {
        return withContext(Dispatchers.IO) {
            // The success event is logged just before parsing, so a parse failure logs it and then
            // the failure event as well.
            analysis("订阅保留_成功率_查询")
            val params = defaultPublicParams()
            params["orderId"] = data.orderId
            params["productId"] = data.productId
            params["purchaseTime"] = "${data.purchaseTime}"
            params["purchaseToken"] = data.purchaseToken
            params["currencyCode"] = currencyCode
            params["price"] = price
            val json =
                EnjoyEncryptApi.encryptApi("/googlePay/verifyPurchaseVip.html", params)
            return@withContext try {
                analysis("订阅保留_成功率_查询成功")
                // The response is parsed as OrderResult; any exception on the way is caught and
                // gives null.
                Gson().fromJson(json, OrderResult::class.java)
            } catch (ex: Exception) {
                analysis("订阅保留_成功率_查询失败")
                Timber.tag(TAG).e(ex, "verify error")
                null
            }
        }
    }

    /**
     * Builds a fresh map on each call, so verify can add purchase fields without affecting other
     * requests.
     */
    private fun defaultPublicParams(): MutableMap<String, String> {
        val application = App.get()
        return mutableMapOf<String, String>().apply {
            // User
            put("osType", "1")
            // The same user id is sent as both appsflyerID and uuId.
            put("appsflyerID", AppUtil.getUserId())
            put("uuId", AppUtil.getUserId())
            // App
            put("pkgName", application.packageName)
            put(
                "lang",
                "${AppUtil.getLanguage(application)}-${AppUtil.getCountry(application)}"
            )
            put("versionName", AppUtil.getAppVersionName(application))
            // Joins nanoTime with a random number from 0 to 9999 into a per-request id.
            put("requestId", "${System.nanoTime()}${Random.nextInt(10000)}")
            // OS
            put("phoneModel", AppUtil.getOSModel())
            put("phoneBrand", AppUtil.getOSBrand())
            put("osVersion", AppUtil.getOSVersion())
            // Google
            put("channelName", "GOOGLEPLAY")
        }
    }

    /**
     * Every call logs the overall-value Firebase event and "fb_mobile_initiated_checkout", plus
     * eventName when it is not empty. Errors are logged and swallowed so analytics never breaks
     * the purchase flow.
     */
    private fun logEvent(
        eventName: String,
        price: Double,
        count: Int = 1,
        orderId: String = "",
        contentType: String = "SUBS"
    ) {
        try {
            Bundle().apply {
                putDouble(FirebaseAnalytics.Param.VALUE, price)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            }.run {
                FirebaseAnalytics.getInstance(App.get())
                    .logEvent("a_用户综合价值", this)
                Timber.tag(TAG)
                    .d("logEvent: a_用户综合价值, price=$price")
            }
            Bundle().apply {
                putString("fb_currency", "USD")
                putInt("fb_num_items", count)
                putString("fb_content_type", contentType)
                putString("fb_content_id", orderId)
            }.run {
                // The same Bundle goes to both App Events calls, so they carry identical currency,
                // count, type and order id.
                if (eventName.isNotEmpty()) {
                    AppEventUtil.logEvent(eventName, price, this)
                }
                AppEventUtil.logEvent("fb_mobile_initiated_checkout", price, this)
            }
        } catch (ex: Throwable) {
            Timber.tag(TAG).e(ex, "logEvent error")
        }
    }

    /**
     * Public, so the subscription-value Firebase event can also be logged without verification;
     * failures are only logged.
     */
    fun logSubsEvent(price: Double) {
        try {
            Bundle().apply {
                putDouble(FirebaseAnalytics.Param.VALUE, price)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            }.run {
                FirebaseAnalytics.getInstance(App.get())
                    .logEvent("用户订阅综合价值", this)
                Timber.tag(TAG)
                    .d("logSubsEvent: 用户订阅综合价值, price=$price")
            }
        } catch (ex: Throwable) {
            Timber.tag(TAG).e(ex, "logSubsEvent error")
        }
    }

    /**
     * Mirrors logEvent for AppsFlyer: the named event when not empty, then "af_initiated_checkout"
     * every time, with exceptions swallowed.
     */
    private fun logEventAppsFlyer(
        eventName: String,
        price: Double,
        orderId: String = "",
        contentType: String = "SUBS"
    ) {
        try {
            if (eventName.isNotEmpty()) {
                AppsFlyerEventUtil.logEvent(eventName, price, orderId, contentType)
            }
            AppsFlyerEventUtil.logEvent(
                "af_initiated_checkout",
                price,
                orderId,
                contentType
            )
        } catch (ex: Throwable) {
            Timber.tag(TAG).e(ex, "logEventAppsFlyer error")
        }
    }

    /**
     * Logs the given Float as a USD value under a separate Firebase event name; nothing in this
     * object calls it.
     */
    fun logValueEvent(value: Float) {
        try {
            Bundle().apply {
                putFloat(FirebaseAnalytics.Param.VALUE, value)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            }.run {
                FirebaseAnalytics.getInstance(App.get())
                    .logEvent("remote_用户综合价值", this)
                Timber.tag(TAG)
                    .d("logValueEvent: remote_用户综合价值, value=$value")
            }
        } catch (ex: Throwable) {
            Timber.tag(TAG).e(ex, "logValueEvent error")
        }
    }

    private fun getSp(key: String, def: String): String {
        // Returns def when the key is absent or the stored value is null.
        return App.get().getSharedPreferences("pay_value", Context.MODE_PRIVATE)
            .getString(key, def) ?: def
    }

    private fun setSp(key: String, value: String) {
        // apply saves the edit asynchronously, so the write can still be pending when the
        // coroutine moves on.
        App.get().getSharedPreferences("pay_value", Context.MODE_PRIVATE).edit()
            .putString(key, value)
            .apply()
    }

}
