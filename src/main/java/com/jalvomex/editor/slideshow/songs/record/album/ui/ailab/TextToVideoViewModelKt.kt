/*
 * Converts server material items into template and model items. Missing text becomes empty
 * strings, and isNew is true only when it equals 1. Any URL not starting with "http" gets
 * resourceUrl prepended: "x.png" with resourceUrl "R/" becomes "R/x.png".
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZMaterialItem

// 模板 DTO → [InspirationTemplate]；相对路径补 resourceUrl 前缀。
internal fun YZMaterialItem.toInspirationTemplate(resourceUrl: String): InspirationTemplate = InspirationTemplate(
    materialId = id.toString(),
    materialType = materialType ?: "",
    isNew = isNew == 1,
    title = materialName ?: "",
    image = (dynamicNameUrl?.firstOrNull()?.url ?: materialIconUrl?.firstOrNull()?.url ?: materialPicUrl?.firstOrNull()?.url)?.let { if (it.startsWith("http")) it else resourceUrl + it } ?: "",    // 优先 dynamicNameUrl[0]，其次 materialIconUrl，再次 materialPicUrl
    video = previewVideoUrl?.firstOrNull()?.url?.let { if (it.startsWith("http")) it else resourceUrl + it } ?: "",
    prompt = materialPaper ?: "",
    analysis = materialNameZH ?: "",
)

// 模型 DTO → [AiModelItem]；consumeType 优先 multiPara.consumeType，其次 materialType（空白视为无）。
internal fun YZMaterialItem.toAiModelItem(resourceUrl: String): AiModelItem = AiModelItem(
    materialId = id.toString(),
    name = materialName ?: "",
    iconUrl = (materialIconUrl?.firstOrNull()?.url)?.let {    // 无图片时为 null
        // Unlike the template fields, a missing icon stays null instead of becoming an empty
        // string.
        if (it.startsWith("http")) it else resourceUrl + it
    },
    description = materialPaper,
    consumableType = multiPara?.consumeType?.takeIf { it.isNotBlank() }
        ?: materialType?.takeIf { it.isNotBlank() },
    platform = multiPara?.platform,
    jsonUrl = (jsonUrl?.firstOrNull()?.url)?.let {
        // Only the first jsonUrl entry is used, and a null or empty list gives null.
        if (it.startsWith("http")) it else resourceUrl + it
    },
    isNew = isNew == 1,
)
