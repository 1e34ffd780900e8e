/*
 * Submits an account and a salted, digested password under the stored point id, and clears the
 * point identity when the reply carries retCode 2.
 */
package com.sysalor.points.api

import com.sysalor.points.api.des.Md5Util
import org.json.JSONObject

suspend fun doAuditUserAddPoint(
    pwd: String,
    account: String
): String? {
    val pointId = PointsApi.getPointId() ?: return null
    // The plain password is never sent; only the Md5Util digest of the fixed prefix, password and
    // suffix, made with the "UTF-8" charset argument, goes into the params.
    val md5Pwd = Md5Util.getMD5Str("PWD_SALT_PREFIX_PLACEHOLDER${pwd}PWD_SALT_SUFFIX_PLACEHOLDER", "UTF-8")

    val params = mutableMapOf<String, String>()
    params["pointId"] = pointId
    params["account"] = account
    params["pwd"] = md5Pwd

    val doAuditUserAddPoint = EnjoyEncryptApi.encryptApi("/point/user/doAuditUserAddPoint.htm?osType=1", params)
    try {
        val json = JSONObject(doAuditUserAddPoint ?: "")
        if (json.has("retCode")) {
            val retCode = json.getInt("retCode")
            if (retCode == 2) {
                PointsApi.clearPointIdentityForMissingUser()
            }
        }

    } catch (e: Exception) {
        // Parse failures, including a null or non-JSON reply, are only logged, and the unparsed
        // reply is still returned.
        e.printStackTrace()
    }
    return doAuditUserAddPoint
}
