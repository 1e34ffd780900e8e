/*
 * Packs a bitmap into multipart parts for a photo enhancement request. The image is encoded with
 * the configured format into an in-memory buffer and uploaded under a timestamped "_enhance" name.
 * It is accompanied by decrypt and sign values that ServiceConfigs derives from the rank, action
 * and billing fields. aiFunType names the same action the parts are signed for.
 */
package com.sysalor.aiservice.repository.multipart.volcano

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class EnhanceMultipartImpl constructor(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    /**
     * Bitmap compression here runs on the calling coroutine's context, so a large bitmap occupies
     * that thread while it is encoded.
     */
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()

        val rankType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)

        val imageFileName =
            System.currentTimeMillis().toString() + "_enhance." + aiServiceConfig.bitmapCompress.name

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFileName",
                imageFileName
            )
        )

        // baos.toByteArray copies the compressed bytes, which become the request body of the file
        // part.
        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                imageFileName,
                baos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
            )
        )

        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_ENHANCE_PHOTO.aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_ENHANCE_PHOTO
    }
}
