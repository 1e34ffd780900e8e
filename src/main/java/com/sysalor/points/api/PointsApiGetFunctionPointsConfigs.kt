/*
 * Returns the function configs from the server, or the copy last cached by getFunctionConfigs when
 * the request yields null or an empty string.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointsApi.getFunctionPointsConfigs(isVip: Int?): String? {
    return withContext(Dispatchers.IO) {
        var functionConfigs = getFunctionConfigs(isVip)
        if (functionConfigs.isNullOrEmpty()) {
            // fall back to the last cached configs
            functionConfigs = SPUtil.getSP("function_configs")
        }
        // Both sources empty gives null.
        if (functionConfigs.isNullOrEmpty()) {
            return@withContext null
        }
        functionConfigs
    }
}
