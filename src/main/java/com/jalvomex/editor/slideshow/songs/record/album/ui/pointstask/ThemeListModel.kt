/*
 * Holds one theme entry as decoded by Gson. Each @SerializedName ties a property to a JSON key, so
 * renaming a Kotlin property leaves parsing unchanged. The class defines no behaviour of its own.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can
 * call. A key missing from the JSON therefore leaves its text field null and its Int field 0.
 */
data class ThemeListModel(
    @SerializedName("themeId")
    val themeId: String? = null,
    @SerializedName("themeTitle")
    val themeTitle: String? = null,
    @SerializedName("themeDescription")
    val themeDescription: String? = null,
    @SerializedName("themeDescription2")
    val themeDescription2: String? = null,
    @SerializedName("themeDescription3")
    val themeDescription3: String? = null,
    @SerializedName("themeDescription4")
    val themeDescription4: String? = null,
    @SerializedName("themeAdLock")
    val themeAdLock: Int = 0,
    @SerializedName("themeWebLink")
    val themeWebLink: String? = null,
    @SerializedName("themeImage")
    val themeImage: String? = null,
    @SerializedName("themeImage2")
    val themeImage2: String? = null,
    @SerializedName("favor")
    val favor: Int = 0,
    @SerializedName("downnum")
    val downnum: Int = 0,
    @SerializedName("cancelfavor")
    val cancelfavor: Int = 0,
    @SerializedName("themeShowType")
    val themeShowType: Int = 0,
)
