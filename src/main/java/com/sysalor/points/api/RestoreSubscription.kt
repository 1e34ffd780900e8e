/*
 * Requests the point VIP list for the stored point ID, sending an empty ID when none is stored,
 * and returns the raw response.
 */
package com.sysalor.points.api

suspend fun restoreSubscription(): String? {
    val pointId = PointsApi.getPointId()
    val map = mutableMapOf(
        "pointId" to (pointId ?: ""),
    )
    val data = EnjoyEncryptApi.encryptApi("/point/pay/getPointVipList.html?osType=1", map)
    return data
}
