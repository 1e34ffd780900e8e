/*
 * Describes a theme package decoded by Gson: package-level text, image and type fields, plus a
 * nested themeList whose elements decode as ThemeListModel.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.google.gson.annotations.SerializedName

/**
 * When the key is absent, themeList stays null rather than empty, so callers must null-check it
 * before iterating; the Int fields fall back to 0.
 */
data class ThemePackageListModel(

    @SerializedName("themePackageMainPic")
    val themePackageMainPic: String? = null,

    @SerializedName("themePackageDescription")
    val themePackageDescription: String? = null,

    @SerializedName("themePackageTitle")
    val themePackageTitle: String? = null,

    @SerializedName("themePackageStyle")
    val themePackageStyle: Int = 0,

    @SerializedName("themeList")
    val themeList: List<ThemeListModel>? = null,

    @SerializedName("themePackageType")
    val themePackageType: Int = 0,

    @SerializedName("themePackageId")
    val themePackageId: String? = null
)
