/*
 * Fetches the task point configuration for the current point id and returns the raw reply, or null
 * when no point id can be obtained.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PointsApi.getPointTaskConfig(): String? {
    return withContext(Dispatchers.IO) {
        val pointId = getPointId() ?: return@withContext null
        val map = mutableMapOf("pointId" to pointId)
        val data = EnjoyEncryptApi.encryptApi("/point/task/getTaskUserPointConfig.htm?osType=1", map)
        try {
            // Parsing serves only to spot retCode 2 and call clearPointIdentityForMissingUser;
            // parse failures are printed and ignored.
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
