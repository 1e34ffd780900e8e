/*
 * Requests the consume-point configuration for the current point id, optionally flagged with VIP
 * status. Any non-empty reply is cached under function_configs, and the raw reply string is
 * returned. A retCode of 2 triggers clearPointIdentityForMissingUser.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PointsApi.getFunctionConfigs(isVip: Int?): String? {
    return withContext(Dispatchers.IO) {
        val pointId = getPointId() ?: return@withContext null
        val map = mutableMapOf("pointId" to pointId)
        // isVIP is sent only when isVip is non-null; for example, isVip = 1 sends pointId plus
        // isVIP = "1".
        isVip?.let {
            map["isVIP"] = isVip.toString()
        }
        val data = EnjoyEncryptApi.encryptApi("/point/consume/getConsumePointConfig.htm?osType=1", map)
        if (!data.isNullOrEmpty()) {
            SPUtil.setSP("function_configs", data)
        }
        try {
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
