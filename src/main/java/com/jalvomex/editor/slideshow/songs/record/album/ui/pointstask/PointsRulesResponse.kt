/*
 * Top-level Gson wrapper; a missing data field stays null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.google.gson.annotations.SerializedName

data class PointsRulesResponse(
    @SerializedName("data") val data: PointsRulesDataModel? = null
)
