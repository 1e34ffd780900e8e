/*
 * Author details for a material, filled by Gson from snake_case JSON keys via SerializedName.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null, so a missing key leaves its field null.
 */
data class YZMaterialAuthor (
    @SerializedName("source_platform")
    val sourcePlatform: String? = null,  // 来源渠道
    @SerializedName("creater_name")
    val createrName: String? = null,  // 作者名
    @SerializedName("main_page")
    val mainPage: String? = null,     // 主页
    @SerializedName("material_creater_id")
    val materialCreaterId: Int? = null, // 作者id
    @SerializedName("platform_logo")
    val platformLogo: String? = null,   // 平台logo
    @SerializedName("head_portrait")
    val headPortrait: String? = null,  // 头像

)
