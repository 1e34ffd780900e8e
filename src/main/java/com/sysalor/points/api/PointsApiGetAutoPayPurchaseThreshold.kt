/*
 * Asks the server for the auto-pay purchase threshold for the stored point id, adding the purchase
 * token and product id only when they are non-empty.
 */
package com.sysalor.points.api

suspend fun getAutoPayPurchaseThreshold(purchaseToken: String, productId: String): String? {
    val pointId = PointsApi.getPointId() ?: return null

    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    if (purchaseToken.isNotEmpty()) {
        params["purchaseToken"] = purchaseToken
    }
    if (productId.isNotEmpty()) {
        params["productId"] = productId
    }

    val url = "/googlePay/getAutoPayPurchaseThreshold.html?osType=1"
    return EnjoyEncryptApi.encryptApi(url, params).also {
        // The raw reply, possibly null, goes to PointsApi.clearPointIdIfUserMissing instead of
        // being parsed here, and also returns it unchanged.
        PointsApi.clearPointIdIfUserMissing(it)
    }
}
