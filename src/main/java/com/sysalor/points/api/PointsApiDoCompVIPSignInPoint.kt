/*
 * Posts a VIP sign-in task for the stored point id and returns the raw reply, clearing the point
 * identity when the reply's retCode is 2.
 */
package com.sysalor.points.api

import org.json.JSONObject

suspend fun doCompVIPSignInPoint(taskId: String): String? {
    val pointId = PointsApi.getPointId() ?: return null
    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    params["taskId"] = taskId

    val url = "/point/task/doCompVIPSignInPoint.htm?osType=1"
    val doCompVIPSignInPoint = EnjoyEncryptApi.encryptApi(url, params)
    try {
        val json = JSONObject(doCompVIPSignInPoint ?: "")
        if (json.has("retCode")) {
            // getInt throws when retCode is not numeric, and the catch below only logs that, so
            // nothing is cleared.
            val retCode = json.getInt("retCode")
            if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return doCompVIPSignInPoint
}
