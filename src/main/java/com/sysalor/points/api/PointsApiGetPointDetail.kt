/*
 * Fetches one page of the point detail list for the current point id and returns the raw reply. It
 * returns null without a request when no point id can be obtained.
 */
package com.sysalor.points.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PointsApi.getPointDetail(pageSize: Int, pageNum: Int): String? {
    return withContext(Dispatchers.IO) {
        val pointId = getPointId() ?: return@withContext null
        val map = mutableMapOf(
            "pointId" to pointId,
            "pageSize" to pageSize.toString(),
            "pageNum" to pageNum.toString()
        )
        val data = EnjoyEncryptApi.encryptApi("/point/detail/getDetailByPointId.htm?osType=1", map)
        try {
            // A null reply becomes an empty string, whose parse throws and is only printed; the
            // reply is returned unchanged either way.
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
