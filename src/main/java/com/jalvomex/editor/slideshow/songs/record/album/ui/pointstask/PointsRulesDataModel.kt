/*
 * Gson-mapped data block of the rules response; the parsing code reads only the first entry of
 * themePackageList.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.google.gson.annotations.SerializedName

data class PointsRulesDataModel(
    @SerializedName("totalSize") val totalSize: Int = 0,
    @SerializedName("size") val size: Int = 0,
    @SerializedName("themePackageList") val themePackageList: List<ThemePackageListModel>? = null
)
