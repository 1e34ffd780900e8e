/*
 * Fetches the point balance for the current point id and returns the raw reply, or null when no
 * point id can be obtained; retCode 2 calls clearPointIdentityForMissingUser.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PointsApi.getPointsBalance(enableViolationBan: Boolean): String? {
    return withContext(Dispatchers.IO) {
        val pointId = getPointId() ?: return@withContext null
        val map = mutableMapOf(
            "pointId" to pointId,
            "enableViolationBan" to enableViolationBan.toString(),
        )
        val data = EnjoyEncryptApi.encryptApi("/point/user/getPointBalanceInfo.htm?osType=1", map)
        try {
            // A null reply parses as an empty string, which throws and is caught, so null is
            // returned with no retCode check.
            val result = JSONObject(data ?: "")
            if (result.has("retCode")) {
                val retCode = result.getInt("retCode")//2用户不存在
                if (retCode == 2) {
                    clearPointIdentityForMissingUser()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        data
    }
}
