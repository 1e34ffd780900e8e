/*
 * Stores each AI video job as a Room row in the ai_video table, holding its uploaded images,
 * chosen material, prompt, network status and result paths. Every column has a default, so a row
 * can be built from just the fields known. toMagicFxItemModel turns a row into the UI model,
 * carrying only part of the columns.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

/**
 * With id left at 0, autoGenerate lets Room assign the key on insert; createTime is set when the
 * object is built, not when it is inserted.
 */
@Entity(tableName = "ai_video")
data class AiVideoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val fxMaterialId: String ="",
    val mckId: String ="",
    val netWorkStatus: Int = 2,
    val resultDownloadUrl: String ="",
    val resultVideoPath: String ="",
    val uploadImagePath: String ="",
    val uploadImagePaths: String ="",
    val endFrameImgPath: String ="",
    val videoWHRate: Float = 1F,
    val styleStr: String ="",
    val platformId: String ="",
    val categoryId: String ="",
    val materialId: String ="",
    val materialType: String ="",
    val function: String ="",
    val prompt: String ="",
    val aspectRatio: String ="",
    val comeInTypeFlag: Int = 0,
    val textToVideoStyle: String ="",
    val materialName: String ="",
    val materialNameZh: String ="",
    val hashStr: String ="",
    val expendCount: Int = 0,
    val coverImagePath: String ="",
    val isNew: Boolean = true,
    val createTime: Long = System.currentTimeMillis()
) {
    /**
     * Passes twelve columns by name; id, mckId, resultDownloadUrl, materialName, coverImagePath,
     * createTime and others are not passed to the model.
     */
    fun toMagicFxItemModel(): MagicFxItemModel {
        return MagicFxItemModel(
            fxMaterialId = fxMaterialId,
            materialId = this.materialId,
            platformId = platformId,

            categoryId = categoryId,
            function = function,
            prompt = prompt,
            aspectRatio = aspectRatio,
            resultVideoPath = resultVideoPath,
            netWorkStatus = netWorkStatus,
            uploadImagePath = uploadImagePath,
            uploadImagePaths = uploadImagePaths,
            hashStr=hashStr
        )
    }
}
