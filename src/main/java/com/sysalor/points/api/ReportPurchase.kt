/*
 * Sends a completed purchase report to the server through EnjoyEncryptApi.encryptApi and returns
 * the raw response. It returns null without sending anything when no point ID is available. A
 * response whose retCode is 2 clears the stored point identity, and the response is returned
 * either way.
 */
package com.sysalor.points.api

import org.json.JSONObject

suspend fun reportPurchase(
    orderId: String,
    productId: String,
    purchaseTime: String,
    purchaseToken: String,
    productType: Int,
    userPseudoId: String,
    balanceThreshold: Int?,
): String? {
    val pointId = PointsApi.getPointId() ?: return null
    val params = mutableMapOf(
        "pointId" to pointId,
        "orderId" to orderId,
        "productId" to productId,
        "purchaseTime" to purchaseTime,
        "purchaseToken" to purchaseToken,
        "productType" to productType.toString(),
        "userPseudoId" to userPseudoId
    )
    // balanceThreshold is sent only when non-null.
    if(balanceThreshold != null){
        params["balanceThreshold"] = balanceThreshold.toString()
    }

    val data = EnjoyEncryptApi.encryptApi("/googlePay/purchaseReport.html?osType=1", params)
    return try {
        // A null response parses as an empty string, which JSONObject rejects, so the catch
        // returns that null.
        val json = JSONObject(data ?: "")
        // retCode 为 2 时，清除 点金ID
        if (json.has("retCode")) {
            val retCode = json.getInt("retCode")
            if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }
        data
    } catch (e: Exception) {
        e.printStackTrace()
        data
    }
}
