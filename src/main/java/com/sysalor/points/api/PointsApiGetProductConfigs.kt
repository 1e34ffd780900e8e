/*
 * Requests the product list for a product type and pay type, caches any non-empty reply under
 * product_configs, and returns it; unlike the point calls, it needs no point id and checks no
 * retCode.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointsApi.getProductConfigs(productType: Int, payType: Int): String? {
    return withContext(Dispatchers.IO) {
        val map = mutableMapOf(
            "productType" to productType.toString(),
            "payType" to payType.toString()
        )
        val data = EnjoyEncryptApi.encryptApi("/googlePay/getProductList.html?osType=1", map)
        if (!data.isNullOrEmpty()) {
            SPUtil.setSP("product_configs", data)
        }
        data
    }
}
