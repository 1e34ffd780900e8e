/*
 * Uploads purchase history under the stored point id until the upload succeeds once; retCode 1
 * persists a flag that makes later calls skip the network, while retCode 2 clears the point
 * identity.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 上传购买记录以修改绑定id。服务端成功返回后不再请求，直接返回 retCode 300
 */
suspend fun doChangeBinding(purchaseHistoryData: String): String? {
    val pointId = PointsApi.getPointId() ?: return null

    // The flag is read only after a point id is found, so without one the method returns null even
    // if binding already succeeded.
    if (SPUtil.getSP("is_do_change_binding_02", false)) {
        return Gson().toJson(mutableMapOf("retCode" to 300))
    }

    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    params["purchaseHistoryData"] = purchaseHistoryData

    val url = "/point/user/doNewUserPurchaseData.htm?osType=1"
    val doChangeBinding = EnjoyEncryptApi.encryptApi(url, params)
    try {
        val json = JSONObject(doChangeBinding ?: "")
        if (json.has("retCode")) {
            val retCode = json.getInt("retCode")
            if (retCode == 1) {
                // Only retCode 1 sets the flag; any other code or a failed parse leaves it unset,
                // so the next call uploads again.
                SPUtil.setSP("is_do_change_binding_02", true)
            } else if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return doChangeBinding
}
