/*
 * Returns the cached web product list when one exists, otherwise fetches it, and
 * getWebProductConfigs refreshes the cache either way.
 */
package com.sysalor.points.api

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun PointsApi.getWebProductPointsConfigs(
    productType: Int,
): String? = withContext(Dispatchers.IO) {
    val spQueryPayProduct = SPUtil.getSP("web_product_configs")
    if (!spQueryPayProduct.isNullOrEmpty()) {
        // Serve the cached value and refresh it in the background
        async {
            getWebProductConfigs(productType)
        }
        return@withContext spQueryPayProduct
    }
    // With no cache, the caller gets the network reply, which may be null.
    getWebProductConfigs(productType)
}
