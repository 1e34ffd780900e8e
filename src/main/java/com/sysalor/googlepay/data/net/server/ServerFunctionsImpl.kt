/*
 * Verifies each local subscription with the server, one request at a time on the IO dispatcher,
 * and returns the statuses parsed from the replies. Each request sends the purchase fields plus
 * HttpUtil's default parameters as JSON to the verify URL.
 */
package com.sysalor.googlepay.data.net.server

import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.enjoy.Apis
import com.sysalor.googlepay.enjoy.HttpUtil
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ServerFunctionsImpl : ServerFunctions {
    override suspend fun fetchSubscriptionStatus(localSubscriptionStatus: List<SubscriptionStatus>): List<SubscriptionStatus> =
        withContext(Dispatchers.IO) {
            val result = listOf<SubscriptionStatus>().toMutableList()
            if (localSubscriptionStatus.isEmpty()) {
                return@withContext result
            }
            for (local in localSubscriptionStatus) {
                val params = hashMapOf<String, Any?>(
                    "orderId" to local.orderId,
                    "productId" to local.productId,
                    "purchaseTime" to local.purchaseTime,
                    "purchaseToken" to local.purchaseToken
                ).apply {
                    // Defaults are added after the purchase fields, so a default with the same key
                    // replaces that field.
                    putAll(HttpUtil.getDefaultParams())
                }
                val url = Apis.BASE_URL + "googlePay/verifyPurchaseVip.html"
                var encryptVip: SubscriptionStatus? = null
                // Any exception while sending or parsing leaves encryptVip null, so that purchase
                // is skipped and the loop goes on to the next one.
                kotlin.runCatching {
                    val json = Gson().toJson(params)
                    val encrypt = HttpUtil.encrypt(url, json)
                    encryptVip = Gson().fromJson(encrypt, SubscriptionStatus::class.java)
                }
                delay(10)
                val vip = encryptVip
                // Only parsed replies whose notificationType is not -2 are kept.
                if (vip != null && vip.notificationType != -2) {
                    result.add(vip)
                }
            }
            result
        }

}
