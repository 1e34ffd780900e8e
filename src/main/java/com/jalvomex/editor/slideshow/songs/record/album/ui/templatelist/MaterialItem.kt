package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

/**
 * Every field has a non-null default, so absent values arrive as 0, false or an empty string.
 */
data class MaterialItem(
    val materialId: Int = 0,
    val materialName: String = "",
    val materialIconUrl: String = "",
    val isNew: Boolean = false,
    val isPro: Boolean = false,
    val isHot: Boolean = false,
    val function: String = "",
    val materialType: String = "",
    val materialDetail: String = "",
    val downZipUrl: String = "",
    val jsonUrl: String = "",
    val previewVideoUrl: String = "",
    val materialPaper: String = "",
    val consumableType: String = "",
    val platformId: String = ""
) {

    /**
     * 将MaterialItem转换为MagicFxItemModel
     */
    fun toMagicFxItemModel(): MagicFxItemModel {
        // materialId is turned into a string, so the default gives "0"; consumableType becomes the
        // categoryId (the consume type). downZipUrl and previewVideoUrl are not carried over.
        return MagicFxItemModel(
            fxMaterialId = materialId.toString(),
            materialId = materialId.toString(),
            modelName = materialName,
            function = function,
            imagePath = materialIconUrl,
            jsonUrl = jsonUrl,
            materialPaper = materialPaper,
            categoryId = consumableType,
            platformId = platformId
        )
    }

    /**
     * 获取FunctionType
     */
    fun getFunctionType(): FunctionType {
        // Parsed from the same function string that toMagicFxItemModel passes on as function.
        return FunctionType.fromString(function)
    }
}
