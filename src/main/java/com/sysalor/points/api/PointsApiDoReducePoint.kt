/*
 * Requests a point deduction for the given consume type under the stored point id, returns the raw
 * reply, and clears the point identity on retCode 2.
 */
package com.sysalor.points.api

import org.json.JSONObject

suspend fun doReducePoint(consumeType: String): String? {
    // With no stored point id, the method returns null and sends no request.
    val pointId = PointsApi.getPointId() ?: return null

    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    params["consumeType"] = consumeType

    val url = "/point/consume/doUnAIReducePoint.htm?osType=1"
    val doReducePoint = EnjoyEncryptApi.encryptApi(url, params)
    try {
        val json = JSONObject(doReducePoint ?: "")
        if (json.has("retCode")) {
            val retCode = json.getInt("retCode")
            if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return doReducePoint
}
