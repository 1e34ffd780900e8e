/*
 * Builds the form parts for a dynamic face request, always sending the image inline with no bucket
 * upload. The bitmap is compressed to WEBP at quality 100 and attached as head_img with a
 * timestamped name. The template id, faceEnhance as the text "true" or "false", pointId and
 * consumeType are then signed, and the result is added as the decrypt and sign fields.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 动态头像
 */
class DynamicFaceMultipartImpl(
    var bitmap: Bitmap,
    private val templateId: String,
    var faceEnhance: Boolean = true,
    var aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        val outputStream = ByteArrayOutputStream()
        // Picks "99" when isVip is true and "50" otherwise, and passes it first to the signing
        // call.
        val userType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)

        // 插入图片的名称
        val headImgName = "${System.currentTimeMillis()}_dynamic_face.webp"
        // The timestamped name is reused for the file part below, so both fields carry the same
        // value.
        parts.add(MultipartBody.Part.createFormData("imageFileName", headImgName))
        // 插入图片
        val requestBody1 = RequestBody.create(
            "app/octet-stream".toMediaTypeOrNull(), outputStream.toByteArray()
        )
        parts.add(MultipartBody.Part.createFormData("head_img", headImgName, requestBody1))

        // The image bytes are not part of the signed pairs; only these text values and the user
        // type are signed.
        val pair = ServiceConfigs.getDecryptAndSign(
            userType,
            aiFunType(),
            "templateId" to templateId,
            "faceEnhance" to faceEnhance.toString(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        parts.add(MultipartBody.Part.createFormData("decrypt", pair.first))
        parts.add(MultipartBody.Part.createFormData("sign", pair.second))
        return parts
    }

    /**
     * Fixes which action the signing call is made for.
     */
    override fun aiFunType() = AiFunAction.ENERGY_DYNAMIC_FACE
}
