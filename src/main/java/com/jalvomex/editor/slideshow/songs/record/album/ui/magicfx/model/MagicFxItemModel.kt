/*
 * Carries one effect item's ids, file paths, prompt and result data as a Parcelable value, so it
 * can be passed in an Intent or Bundle.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes each constructor property; prompt and aspectRatio are var, so changing them
 * also changes equals and hashCode.
 */
@Parcelize
data class MagicFxItemModel(
    val fxMaterialId: String = "",
    val materialId: String = "",
    val imagePath: String = "",
    val modelName: String = "",
    val function: String = "",
    val categoryId: String = "",
    val platformId: String = "",
    var prompt: String = "",
    var aspectRatio: String = "1:1",
    val resultVideoPath:String="",
    val netWorkStatus: Int = 0,
    val templateData: String = "",
    val jsonUrl: String = "",
    val uploadImagePath: String = "",
    val uploadImagePaths: String = "",
    val hashStr: String = "",
    val sampleImageUrls: String = "",
    val selectedFaceIds: String = "",
    val sampleImageSizesJson: String = "",
    val materialPaper: String = "",
) : Parcelable
