/*
 * Has the same fields as YZNewMaterialTypeListResponse except nextStartId, and each type here
 * carries its own material list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

data class YZNewMaterialTypeListWithMaterialListResponse(
    val retCode: Int? = null,
    val retMsg: String? = null,
    @SerializedName("resource_url")
    val resourceUrl: String? = null,
    val typeList: List<YZMaterialTypeWithMaterialList>? = null
)
