/*
 * Queries the subscription state of a product's purchase token for the current point id and
 * returns the server reply.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询商品订阅状态
 */
internal suspend fun PointsApi.queryAutoPayPurchaseResult(
    productId: String,
    purchaseToken: String,
): String? = withContext(Dispatchers.IO) {
    // With no point id, null is returned without a request.
    val pointId = PointsApi.getPointId() ?: return@withContext null

    val mutableMap = mutableMapOf(
        "pointId" to pointId,
        "productId" to productId,
        "purchaseToken" to purchaseToken
    )

    val ret = EnjoyEncryptApi.encryptApi(
        "/googlePay/queryAutoPayPurchaseResult.html?osType=1",
        mutableMap
    )
    // The reply is passed on before it is returned, and this call may clear the stored point id.
    PointsApi.clearPointIdIfUserMissing(ret)
    ret
}
