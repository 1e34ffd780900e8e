/*
 * Requests the web product list for a product type on the IO dispatcher and caches any non-empty
 * reply under web_product_configs, which getWebProductPointsConfigs reads first.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 商品列表
 */
internal suspend fun PointsApi.getWebProductConfigs(productType: Int): String? = withContext(Dispatchers.IO) {
    val mutableMap = mutableMapOf("productType" to productType.toString())

    val ret =
        EnjoyEncryptApi.encryptApi("/clientWebpay/getProductList.html", mutableMap)
    // A null or empty reply keeps the old cache but is still returned.
    ret?.let {
        if (it.isNotEmpty()) {
            SPUtil.setSP("web_product_configs", ret)
        }
    }
    ret
}
