/*
 * Immutable value for one material entry: display text, badge flags, a parsed function type beside
 * its raw string, ids, a JSON URL and index-keyed sample images.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

/**
 * Every property has a default, so MaterialModel() yields an empty entry of UNKNOWN function type.
 */
data class MaterialModel(
    val id: String = "",
    val name: String = "",
    val iconUrl: String = "",
    val isNew: Boolean = false,
    val isPro: Boolean = false,
    val isHot: Boolean = false,
    val functionType: MaterialFunctionType = MaterialFunctionType.UNKNOWN,
    val rawFunction: String = "",
    val platformId: String = "",
    val categoryId: String = "",
    val jsonUrl: String = "",
    val sampleImageUrls: Map<Int, String> = emptyMap(),
    // 记录每个 index 对应的图片尺寸
    val sampleImageSizes: Map<Int, Pair<Int, Int>> = emptyMap(),
    val materialPaper: String = "",
)
