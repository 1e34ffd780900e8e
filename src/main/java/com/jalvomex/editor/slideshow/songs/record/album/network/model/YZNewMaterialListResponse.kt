/*
 * Maps a JSON response that lists YZMaterialItem entries under the materiallist key, plus
 * resource_url, nextStartId and retCode, both integers defaulting to 0 when absent.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

data class YZNewMaterialListResponse(
    @SerializedName("materiallist")
    val materialList: List<YZMaterialItem>? = null,
    val nextStartId: Int = 0,
    @SerializedName("resource_url")
    val resourceUrl: String? = null,
    val retCode: Int = 0,
    val retMsg: String? = null
) {
}
