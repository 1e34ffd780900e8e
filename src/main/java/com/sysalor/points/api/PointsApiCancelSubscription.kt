/*
 * Builds a subscription-cancel request from the order, pay type, product and point id, sends it
 * through EnjoyEncryptApi.encryptApi, and returns the response string unchanged.
 */
package com.sysalor.points.api

/**
 * Falls back to the stored point id when none is passed in; returns null if no point id is available.
 */
suspend fun cancelSubscription(pointId: String, orderId: String, payType: Int, productId: String): String? {
    // The elvis applies only to the stored id, so an empty argument with nothing stored yields ""
    // and the method returns null before any request.
    val pid = if (pointId.isNotEmpty()) pointId else PointsApi.getPointId() ?: ""
    if (pid.isEmpty()) return null
    val params = mutableMapOf<String, String>()
    params["orderId"] = orderId
    params["payType"] = "$payType"
    params["productId"] = productId
    params["pointId"] = pid
    val url = "/clientWebpay/cancelSubscription.html"
    return EnjoyEncryptApi.encryptApi(url, params)
}
