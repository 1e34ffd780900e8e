/*
 * Holds one material entry parsed from JSON by Gson, with each SerializedName annotation binding a
 * snake_case key to a camelCase property. The id and function properties carry no annotation, so
 * their JSON keys are the property names themselves. Nested objects and lists are mapped into the
 * other model types in this package.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call; a
 * key absent from the JSON then leaves id at 0 and every other property at null. The flag fields
 * such as is_free stay nullable Ints rather than Booleans, so callers must compare them
 * numerically and handle null.
 */
data class YZMaterialItem(
    val id: Int = 0,
    @SerializedName("material_keyword") val materialKeyword: String? = null,
    @SerializedName("material_name") val materialName: String? = null,
    @SerializedName("material_name_zh") val materialNameZH: String? = null,
    @SerializedName("material_paper") val materialPaper: String? = null,
    @SerializedName("material_detail") val materialDetail: String? = null,
    @SerializedName("down_zip_url") val downZipUrl: String? = null,
    @SerializedName("dynamic_name_url") val dynamicNameUrl: List<YZMediaInfo>? = null,
    @SerializedName("is_free") val isFree: Int? = null,
    @SerializedName("is_hot") val isHot: Int? = null,
    @SerializedName("is_new") val isNew: Int? = null,
    @SerializedName("is_pro") val isPro: Int? = null,
    @SerializedName("json_url") val jsonUrl: List<YZJsonInfo>? = null,
    @SerializedName("like_count") val likeCount: Int? = null,
    @SerializedName("collect_count") val collectCount: Int? = null,
    @SerializedName("export_count") val exportCount: Int? = null,
    @SerializedName("material_author") val materialAuthor: YZMaterialAuthor? = null,
    @SerializedName("material_icon_url") val materialIconUrl: List<YZMediaInfo>? = null,
    @SerializedName("material_pic_url") val materialPicUrl: List<YZMediaInfo>? = null,
    @SerializedName("material_type") val materialType: String? = null,
    @SerializedName("consumable_type") val consumableType: String? = null,
    val function: String? = null,
    @SerializedName("multi_para") val multiPara: YZMultiPara? = null,
    @SerializedName("preview_video_url") val previewVideoUrl: List<YZVideoInfo>? = null,
    @SerializedName("pub_time") val pubTime: String? = null,
    @SerializedName("show_color") val showColor: String? = null,
    @SerializedName("show_type") val showType: Int? = null,
    @SerializedName("ver_code") val verCode: Int? = null,
    @SerializedName("version_lmt") val versionLmt: String? = null,
    @SerializedName("version_lmt_max") val versionLmtMax: String? = null,
    @SerializedName("is_ver_update") val isVerUpdate: Int? = null
)
