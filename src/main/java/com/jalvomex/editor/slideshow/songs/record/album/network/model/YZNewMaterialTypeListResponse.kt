/*
 * Holds a reply decoded by Gson: a status code, a message, a next start id, a resource URL and a
 * list of material types.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

data class YZNewMaterialTypeListResponse(
    val retCode: Int? = null,
    val retMsg: String? = null,
    val nextStartId: Int? = null,
    @SerializedName("resource_url")
    val resourceUrl: String? = null,
    val typeList: List<YZMaterialType>? = null
)
