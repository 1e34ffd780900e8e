/*
 * Wraps a single GoogleBillingClient behind static methods. initialize stores the uuid, channel,
 * debug flag and context in companion fields, then creates the client and starts its connection.
 * Every other method forwards to that client through a safe call. Before initialize runs, those
 * calls do nothing, and methods with results return null, an empty list, false or 0. setHook and
 * setStrategy reach only the client that exists when they are called, so they belong after
 * initialize.
 */
package com.sysalor.googlepay

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingProgramAvailabilityListener
import com.android.billingclient.api.BillingProgramReportingDetailsListener
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.LaunchExternalLinkParams
import com.android.billingclient.api.LaunchExternalLinkResponseListener
import com.android.billingclient.api.Purchase
import com.sysalor.googlepay.client.GoogleBillingClient
import com.sysalor.googlepay.data.Product
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.sysalor.googlepay.util.Utils
import java.lang.ref.WeakReference

class GoogleBilling private constructor() {
    companion object {
        @JvmStatic
        var context: Context? = null
            private set

        /**
         * This one client is shared by every method and is replaced by a new instance on each
         * initialize call. setHook and setStrategy act on whichever instance is current when they
         * run.
         */
        private var billingClient: GoogleBillingClient? = null

        @JvmStatic
        var debug: Boolean = false

        @JvmStatic
        var uuid: String = ""

        @JvmStatic
        var channel: String = ""

        /**
         * init
         * @param context [Context]
         * @param uuid String
         * @param channel String
         * @param debug Boolean
         */
        @JvmStatic
        fun initialize(context: Context, uuid: String, channel: String, debug: Boolean = false) {
            // These fields are assigned before startConnection, so they already hold the new
            // values when the client is constructed.
            GoogleBilling.uuid = uuid
            GoogleBilling.debug = debug
            GoogleBilling.channel = channel
            GoogleBilling.context = context

            startConnection(context)
        }

        /**
         * hook data, eg: we can store purchase data for ourselves business logic to use
         * @param hook [IHook]
         */
        @JvmStatic
        fun setHook(hook: IHook) {
            billingClient?.setHook(hook)
        }

        /**
         * set strategy
         * @param strategy [IStrategy]
         */
        @JvmStatic
        fun setStrategy(strategy: IStrategy) {
            billingClient?.setStrategy(strategy)
        }

        /**
         * start connection
         */
        private fun startConnection(context: Context) {
            billingClient = GoogleBillingClient(context)
            billingClient?.startConnection()
        }

        /**
         * Returns null when an id is empty or the client isn't ready
         */
        @JvmStatic
        fun queryProduct(productId: String?, productType: String?): Product? {
            // isNullOrEmpty lets Kotlin smart-cast both ids to non-null String for the call below.
            // Empty strings also return null without touching the client.
            if (productId.isNullOrEmpty() || productType.isNullOrEmpty()) {
                return null
            }
            // A two-argument Kotlin call resolves to this overload rather than the next one,
            // because Kotlin prefers the candidate that needs no default arguments.
            return billingClient?.queryProduct(productId, productType)
        }

        /**
         * Returns null when an id is empty or the client isn't ready
         */
        @JvmStatic
        fun queryProduct(
            productId: String?,
            productType: String?,
            isOnlyFetchCache: Boolean = false,
        ): Product? {
            if (productId.isNullOrEmpty() || productType.isNullOrEmpty()) {
                return null
            }
            // The cache lookup uses only productId, but productType must still be non-empty or the
            // method returns null above.
            return if (isOnlyFetchCache) {
                billingClient?.queryProductCache(productId)
            } else {
                billingClient?.queryProduct(productId, productType)
            }
        }

        /**
         * Query subscription package information
         */
        @JvmStatic
        fun queryPurchase(): ArrayList<Purchase> {
            // When there is no client, a new empty list is returned, so callers can iterate
            // without a null check.
            return billingClient?.queryPurchase() ?: ArrayList()
        }

        /**
         * Whether the user is VIP
         */
        @JvmStatic
        fun queryVip(): Boolean {
            // Returns false both when there is no client and when the user is not VIP, so callers
            // cannot tell the two cases apart.
            return billingClient?.queryVip() ?: false
        }

        /**
         * Whether the user is SVIP
         */
        @JvmStatic
        fun querySvip(): Boolean {
            return billingClient?.querySvip() ?: false
        }

        /**
         * pay
         */
        @JvmStatic
        fun pay(
            activity: WeakReference<Activity?>,
            productId: String,
            productType: String,
            purchaseListener: PurchaseListener
        ) {
            // A positional call with activity, ids and listener resolves here. Passing accountId
            // or profileId needs named arguments and selects the overload below.
            billingClient?.pay(
                activity = activity,
                productId = productId,
                productType = productType,
                purchaseListener = purchaseListener,
            )
        }

        /**
         * pay
         * @param accountId
         * @param profileId
         */
        @JvmStatic
        fun pay(
            activity: WeakReference<Activity?>,
            productId: String,
            productType: String,
            accountId: String = "",
            profileId: String = "",
            purchaseListener: PurchaseListener
        ) {
            // Arguments are forwarded positionally, so the client must take accountId before
            // profileId.
            billingClient?.pay(
                activity,
                productId,
                productType,
                accountId,
                profileId,
                purchaseListener,
            )
        }

        /**
         * upgrade
         */
        @JvmStatic
        fun payUpgrade(
            activity: WeakReference<Activity?>,
            productId: String,
            purchaseListener: PurchaseListener
        ) {
            // Only the first entry is treated as the purchase being upgraded. For example, with
            // [A, B], A is passed and B is ignored.
            val purchaseList = queryPurchase()
            // With no purchases this returns without calling the client, so purchaseListener
            // receives no callback.
            if (purchaseList.isEmpty()) return
            billingClient?.payUpgrade(
                activity,
                purchaseList[0],
                productId,
                purchaseListener
            )
        }

        /**
         * signAutoPay
         */
        @JvmStatic
        fun signAutoPay(
            activity: WeakReference<Activity?>,
            productId: String,
            accountId: String = "",
            profileId: String = "",
            balanceThreshold: Int,
            purchaseListener: PurchaseListener
        ) {
            // balanceThreshold is passed before accountId and profileId, which differs from this
            // method's own parameter order.
            billingClient?.signAutoPay(
                activity,
                productId,
                balanceThreshold,
                accountId,
                profileId,
                purchaseListener
            )
        }

        /**
         * triggerAutoPay
         */
        @JvmStatic
        fun triggerAutoPay(pointId: String = Utils.getDeviceId(), purchaseListener: PurchaseListener) {
            // When omitted, pointId defaults to Utils.getDeviceId(), evaluated anew at each call.
            billingClient?.triggerAutoPay(pointId, purchaseListener)
        }

        /**
         * queryAutoPayThreshold
         * @param productId commodity id
         * @param pointId Product consumption point id, in order to distinguish orders for which consumption point
         * @return balanceThreshold
         */
        fun queryAutoPayThreshold(
            productId: String = "",
            pointId: String = Utils.getDeviceId()
        ): Int {
            // A result of 0 means either no client or a threshold of 0; the caller cannot
            // distinguish them.
            return billingClient?.queryAutoPayThreshold(productId, pointId) ?: 0
        }

        /**
         * Display in-app messages
         */
        @JvmStatic
        fun inAppMessaging(activity: Activity) {
            billingClient?.inAppMessaging(activity)
        }

        /**
         * fetch active user
         */
        @JvmStatic
        fun fetchActive() {
            // Like the other forwarding methods, this does nothing silently until initialize has
            // created the client.
            billingClient?.fetchActive()
        }

        /**
         * unbind
         */
        @JvmStatic
        fun unbind() {
            // billingClient is not cleared here, so later calls in this class still forward to the
            // same instance.
            billingClient?.unbind()
        }

        /**
         * consume purchase
         * @param productId id of the purchased product
         */
        @JvmStatic
        fun consumePurchase(productId: String, purchaseListener: PurchaseListener) {
            // The purchase is identified by product id, and the outcome is reported through
            // purchaseListener.
            billingClient?.consumePurchase(productId, purchaseListener)
        }

        /**
         * This method and the three after it pass Play Billing library parameter and listener
         * types through unchanged. When no client exists, the listener is never invoked, so code
         * waiting on the callback gets no response.
         */
        @JvmStatic
        fun getBillingConfigAsync(
            params: GetBillingConfigParams,
            listener: BillingConfigResponseListener
        ) {
            billingClient?.getBillingConfigAsync(params, listener)
        }

        @JvmStatic
        fun isBillingProgramAvailableAsync(
            billingProgram: Int,
            listener: BillingProgramAvailabilityListener
        ) {
            billingClient?.isBillingProgramAvailableAsync(billingProgram, listener)
        }

        @JvmStatic
        fun createBillingProgramReportingDetailsAsync(
            params: BillingProgramReportingDetailsParams,
            listener: BillingProgramReportingDetailsListener
        ) {
            billingClient?.createBillingProgramReportingDetailsAsync(params, listener)
        }

        /**
         * The activity is held as a strong reference here, unlike the pay methods, which take a
         * WeakReference.
         */
        @JvmStatic
        fun launchExternalLink(
            activity: Activity,
            params: LaunchExternalLinkParams,
            listener: LaunchExternalLinkResponseListener
        ) {
            billingClient?.launchExternalLink(activity, params, listener)
        }
    }
}
