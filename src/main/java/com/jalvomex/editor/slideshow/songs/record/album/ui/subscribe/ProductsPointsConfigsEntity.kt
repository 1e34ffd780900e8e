/*
 * Wraps a reply carrying a return code, a message and a nullable product list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

data class ProductsPointsConfigsEntity(
    val retCode: Int = 0,
    val retMsg: String = "",
    val productList: List<ProductsPointsConfigs>? = null
) : Serializable
