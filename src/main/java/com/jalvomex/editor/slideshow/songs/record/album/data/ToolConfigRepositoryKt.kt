/*
 * Builds a MagicFxItemModel from a material item, choosing one image URL and filling missing text
 * fields with fallbacks.
 */
@file:JvmName("ToolConfigRepositoryKt")

package com.jalvomex.editor.slideshow.songs.record.album.data

import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZMaterialItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

fun YZMaterialItem.toMagicFxItemModel(resourceUrl: String): MagicFxItemModel {
    // Tries the first entry of each list in order; with no URL at all, imagePath becomes an empty
    // string.
    val dynamicUrl = dynamicNameUrl?.firstOrNull()?.url
        ?: materialIconUrl?.firstOrNull()?.url
        ?: materialPicUrl?.firstOrNull()?.url
    // The base is joined without a separator, e.g. "base/" plus "a.png" gives "base/a.png".
    val fullDynamicUrl = dynamicUrl?.let { "$resourceUrl$it" }.orEmpty()
    val mp = multiPara
    val functionStr = mp?.function ?: function.orEmpty()
    return MagicFxItemModel(
        materialId = id.toString(),
        imagePath = fullDynamicUrl,
        modelName = materialName.orEmpty(),
        function = functionStr,
        categoryId = consumableType ?: mp?.consumeType ?: materialType.orEmpty(),
        platformId = mp?.platform.orEmpty(),
        materialPaper = materialPaper.orEmpty()
    )
}
