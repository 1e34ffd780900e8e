/*
 * Fetches product configs for a product and pay type on the IO dispatcher, falls back to the
 * cached value when the request gives nothing, and never returns an empty string.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PointsApi.getProductPointsConfigs(productType: Int, payType: Int): String? {
    var ret: String? = null
    withContext(Dispatchers.IO) {
        ret = getProductConfigs(
            productType,
            payType
        )
        // Fall back to the cached configs when the request yields nothing
        if (ret.isNullOrEmpty()) {
            ret = SPUtil.getSP("product_configs")
        }
    }
    // An empty cached value also becomes null, so callers get only null or non-empty text.
    ret?.let {
        if (it.isEmpty()) {
            return null
        }
    }
    return ret
}
