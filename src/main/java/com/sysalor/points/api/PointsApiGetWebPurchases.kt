/*
 * Requests the point VIP list on the IO dispatcher, marked for web payment.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PointsApi.getWebPurchases(): String? = withContext(Dispatchers.IO) {
    // With no point id, no request is made and null is returned.
    val pointId = PointsApi.getPointId() ?: return@withContext null

    val mutableMap = mutableMapOf(
        "pointId" to pointId,
        "isWebPay" to "1"
    )
    EnjoyEncryptApi.encryptApi("/point/pay/getPointVipList.html?osType=1", mutableMap)
}
