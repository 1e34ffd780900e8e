/*
 * Connects the billing SDK's callbacks to app state and reporting. Device registration and payment
 * reports are launched on GlobalScope coroutines, and updateVipConfigs copies the VIP flags into
 * App and posts an EventBus event. reportPurchase is the main path: it treats the purchase as a
 * consumable or a subscription, saves subscription ids under KEY_VIP_PRODUCT_ID, reports the order
 * to PointsApi, then picks a PayValue report variant from the queried product. updateVipConfigs
 * reads that saved id back.
 */
package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.hook.IHook
import com.sysalor.points.api.PointsApi
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.event.VipPurchaseStateChangeEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class PayHook : IHook {


    /**
     * Launched on GlobalScope with no result or error handling here, so the caller returns right
     * away.
     */
    override fun registerDevice() {
        GlobalScope.launch {
            EnjoyEventUtil.registerDevice()
        }
    }

    override fun reportPayment() {
        GlobalScope.launch {
            EnjoyEventUtil.eventReportPurchase()

            Timber.tag("PayHook").d("reportPayment")
        }
    }

    /**
     * Sets the shared initialization flag first. The product id comes from SharedPreferences only
     * when isVip is true and is cleared to an empty string otherwise.
     */
    override fun updateVipConfigs(isVip: Boolean, isSvip: Boolean) {
        isBillingInitialized = true
        App.get().isVip = isVip
        App.get().vipProductId = if (isVip) {
            SPUtil.getSP(KEY_VIP_PRODUCT_ID, "") ?: ""
        } else {
            ""
        }
        Timber.tag("PayHook").d("updateVipConfigs: isVip=$isVip, isSvip=$isSvip")

        EventBus.getDefault().post(VipPurchaseStateChangeEvent())
    }

    override fun reportPurchase(purchase: Purchase) {
        // If the purchase lists no product, return@launch ends the coroutine here. No PointsApi
        // report, PayValue report or points refresh then happens.
        GlobalScope.launch {
            // The same VALUE_EVENT key is read here with default 13.0f and again later with
            // default 8.6f. When the key is absent, two different values get logged.
            val value_event = SPUtil.getSP(VALUE_EVENT, 13.0f)
            PayValue.logValueEvent(value_event)
            /* The product id of the purchased item */
            val productId = purchase.products.firstOrNull() ?: return@launch

            /* Check whether the product is a consumable product */
            val isInApp =
                ProductStrategy.getInstance().isConsumableProduct(productId)
            // Example: a consumable id gives INAPP and payWay 1, and any other id gives SUBS and
            // payWay 2.
            val productType = if (isInApp) {
                BillingClient.ProductType.INAPP
            } else {
                BillingClient.ProductType.SUBS
            }
            // Only subscription ids are saved, and updateVipConfigs later restores vipProductId
            // from this key.
            if (!isInApp) {
                App.get().vipProductId = productId
                SPUtil.setSP(KEY_VIP_PRODUCT_ID, productId)
            }

            /* 1 for in-app products, 2 for subscriptions */
            val payWay = if (productType == BillingClient.ProductType.INAPP) 1 else 2

            /* Google order ID */
            val orderId = purchase.orderId ?: ""

            /* The order placement time */
            val purchaseTime = purchase.purchaseTime.toString()

            /* Purchase token */
            val purchaseToken = purchase.purchaseToken

            // Fixed at 1 for every purchase and only passed into PayData.
            val purchaseDuration = 1

            // The firebase_id preference falls back to an empty string when missing.
            PointsApi.reportPurchase(
                orderId,
                productId,
                purchaseTime,
                purchaseToken,
                payWay,
                SPUtil.getSP("firebase_id", "") ?: ""
            )

            val value_event_after_report = SPUtil.getSP(VALUE_EVENT, 8.6f)
            PayValue.logValueEvent(value_event_after_report)
            // If the query returns null, no PayValue report is made, but the delayed points
            // refresh below still runs.
            val queryProduct = GoogleBilling.queryProduct(productId, productType)
            queryProduct?.let { product ->
                val payData = PayData(
                    productId,
                    orderId,
                    purchaseDuration,
                    purchase.purchaseTime,
                    purchaseToken,
                    productType
                )
                // Non-subscriptions get a plain report. A subscription with no PayValue data yet
                // for its id is cached, then reported by offer type: "freeTrial" logs a 0.0
                // subscription event and sets the third flag, "offer" sets the fourth, and other
                // types set neither. An already-known subscription is re-cached and reported
                // plainly.
                if (productType != BillingClient.ProductType.SUBS) {
                    PayValue.report(product, false,false, false, payData)
                } else if (PayValue.data(productId) == null) {
                    PayValue.cache(payData)
                    if (product.offer?.type == "freeTrial") {
                        PayValue.logSubsEvent(0.0)
                        PayValue.report(product, false,true, false, payData)
                    } else if (product.offer?.type == "offer") {
                        PayValue.report(product, false,false, true, payData)
                    } else {
                        PayValue.report(product,false, false, false, payData)
                    }
                } else {
                    PayValue.cache(payData)
                    PayValue.report(product,false, false, false, payData)
                }
            }


            // Waits 2000 ms inside the coroutine before the points balance refresh is requested.
            delay(2000)
            PointsManager.getInstance().updatePointsBalanceAsync()
        }

    }


    /***
     * Before paying
     *
     * @param clientState billing client state
     */
    override fun beforePayment(clientState: Int) {
        Timber.tag("PayHook").d("beforePayment: clientState=$clientState")
    }

    /**
     * payment consumption
     *
     * @param purchase purchase
     */
    override fun onPurchaseConsumed(purchase: Purchase) {
        Timber.tag("PayHook").d("onPurchaseConsumed: ${purchase.products}")
    }


    companion object {


        /**
         *  value_event
         */
        const val VALUE_EVENT = "value_event"

        /**
         * Shared by the write in reportPurchase and the read in updateVipConfigs.
         */
        const val KEY_VIP_PRODUCT_ID = "vip_product_id"

        @Volatile
        private var instance: PayHook? = null


        /**
         * Serves as a listening tag for the initialization of the fee SDK, which is set to true after completion.
         */
        @Volatile
        var isBillingInitialized = false

        fun getInstance(): PayHook = this.instance ?: synchronized(this) {
            this.instance ?: PayHook().also { instance = it }

        }

    }


}
