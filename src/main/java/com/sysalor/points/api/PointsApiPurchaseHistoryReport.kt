/*
 * Sends the purchase history to the server on the IO dispatcher and stores a flag after a success
 * reply, so later calls return before making any request.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun PointsApi.purchaseHistoryReport(
    userPseudoId: String,
    purchaseHistoryData: String,
) {
    withContext(Dispatchers.IO) {
        // With no point id, nothing is sent and the flag stays unset.
        val pointId = PointsApi.getPointId() ?: return@withContext
        // Report only once until the server has confirmed it
        val flag = SPUtil.getSP("purchase_history_report_new", false)
        if (flag) {
            return@withContext
        }

        val mutableMap = mutableMapOf(
            "pointId" to pointId,
            "userPseudoId" to userPseudoId,
            "purchaseHistoryData" to purchaseHistoryData
        )
        val result = EnjoyEncryptApi.encryptApi(
            "/googlePay/purchaseHistoryRecordReport.html?osType=1",
            mutableMap
        )
        try {
            val jsonObject = JSONObject(result ?: "")
            if (jsonObject.has("retCode")) {
                val retCode = jsonObject.getInt("retCode")
                // Only retCode 1 sets the flag. Any other code, a missing retCode, a null reply or
                // an unparsable reply leaves it unset, so a later call sends again.
                if (retCode == 1) {
                    SPUtil.setSP("purchase_history_report_new", true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
