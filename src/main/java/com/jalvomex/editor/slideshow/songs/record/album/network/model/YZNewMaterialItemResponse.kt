/*
 * Carries one YZMaterialItem from a Gson-parsed response, along with retCode, retMsg and the
 * resource_url key.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

data class YZNewMaterialItemResponse(
    val retCode: Int = 0,
    val retMsg: String? = null,
    @SerializedName("resource_url")
    val resourceUrl: String? = null,
    val material: YZMaterialItem? = null
) {
}
