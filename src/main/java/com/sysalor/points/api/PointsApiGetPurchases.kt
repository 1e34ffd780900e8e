/*
 * Requests the point VIP list on the IO dispatcher, marked as an activity purchase.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PointsApi.getPurchases(): String? = withContext(Dispatchers.IO) {
    // A missing point id is sent as an empty string instead of stopping the request, unlike
    // getWebPurchases.
    val pointId = PointsApi.getPointId() ?: ""

    val mutableMap = mutableMapOf(
        "pointId" to pointId,
        "isActivityBuy" to "1"
    )
    EnjoyEncryptApi.encryptApi("/point/pay/getPointVipList.html?osType=1", mutableMap)
}
