package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

/**
 * 素材类型包含素材列表
 */
data class YZMaterialTypeWithMaterialList(
    val id: Int? = null,
    val nextStartId: Int = 0,
    val name: String? = null,
    val des: String? = null,
    @SerializedName("icon_url")
    val iconUrl: List<YZTypeIconInfo>? = null,
    @SerializedName("icon_press_url")
    val iconPressUrl: List<YZTypeIconInfo>? = null,
    @SerializedName("local_type")
    val localType: String? = null,
    @SerializedName("material_type")
    val materialType: String? = null,
    @SerializedName("show_color")
    val showColor: String? = null,
    @SerializedName("show_type")
    val showType: Int? = null,
    @SerializedName("ver_code")
    val verCode: Int? = null,
    @SerializedName("materiallist")
    val materialList: List<YZMaterialItem>? = null,
)
