/*
 * Awards points for a task by posting the point and task ids; when the reply has retCode 2 it
 * clears the stored point identity, then returns the raw reply.
 */
package com.sysalor.points.api

import org.json.JSONObject

suspend fun doAddTaskPoint(taskId: String): String? {
    val pointId = PointsApi.getPointId() ?: return null
    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    params["taskId"] = taskId

    val url = "/point/task/doAddTaskPoint.htm?osType=1"
    val doAddTaskPoint = EnjoyEncryptApi.encryptApi(url, params)
    try {
        // A null reply becomes "", which JSONObject rejects, so the catch only logs it and null is
        // still returned.
        val json = JSONObject(doAddTaskPoint ?: "")
        if (json.has("retCode")) {
            val retCode = json.getInt("retCode")
            if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return doAddTaskPoint
}
