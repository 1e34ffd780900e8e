/*
 * Resolves the user's point id, returning the stored point_id when present and otherwise
 * requesting one from the server. The passive id and package type come from the arguments, which
 * are persisted, or from earlier persisted values when the arguments are empty, so callers passing
 * nothing reuse them. A successful reply stores the register points, expiry days and point id.
 * Every failure path records an analytics event and returns null instead of throwing.
 */
package com.sysalor.points.api

import com.sysalor.points.anal.analysis
import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PointsApi.getPointId(passivePointId: String = "", passivePkgType: String = ""): String? {
    return withContext(Dispatchers.IO) {
        var pointId = SPUtil.getSP("point_id", "")
        // Once point_id is stored, no further request is made, so passive arguments on later calls
        // are ignored.
        if (pointId.isNotEmpty()) {
            return@withContext pointId
        } else {
            analysis("初始化_积分_开始请求")

            if (passivePointId.isEmpty()) {
                pointId = SPUtil.getSP("passive_point_id", "")
            } else {
                pointId = passivePointId
                SPUtil.setSP("passive_point_id", passivePointId)
            }
            val pkgType = if (passivePkgType.isEmpty()) {
                SPUtil.getSP("passive_pkg_type", "")
            } else {
                SPUtil.setSP("passive_pkg_type", passivePkgType)
                passivePkgType
            }
            val map = mutableMapOf(
                "passivePointId" to pointId,
                "passivePkgType" to pkgType,
            )
            val data = EnjoyEncryptApi.encryptApi("/point/user/getNewUserPointInfo.htm?osType=1", map) ?: ""

            try {
                val jsonObject = JSONObject(data)
                // Only retCode 1 counts as success; retCode 1 without pointId still returns null
                // but keeps any values stored just before.
                if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 1) {
                    if (jsonObject.has("registerPoint")) {
                        SPUtil.setSP("point_register_tip", jsonObject.getInt("registerPoint"))
                    }
                    if (jsonObject.has("pointExpiresDay")) {
                        SPUtil.setSP("point_register_expires_day", jsonObject.getInt("pointExpiresDay"))
                    }
                    if (jsonObject.has("pointId")) {
                        pointId = jsonObject.getString("pointId")
                        SPUtil.setSP("point_id", pointId)
                        analysis("初始化_积分_请求成功")
                        return@withContext pointId
                    }
                    return@withContext null
                } else {
                    analysis("初始化_积分_请求失败")
                    return@withContext null
                }
            } catch (e: Exception) {
                analysis("初始化_积分_请求失败")
                analysis("初始化_积分_异常捕获_${e.javaClass.simpleName}")
                return@withContext null
            }
        }
    }
}
