/*
 * Builds the multipart upload for an over-resolution request. The bitmap is compressed into
 * memory, named "<millis>_over_resolution.<FORMAT>", and sent as both a name field and a file
 * part. ServiceConfigs then signs the rank, action, pointId and consumeType, and its pair is
 * appended as decrypt and sign. aiFunType returns the signed action.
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

class OverResolutionMultipartImpl constructor(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()

        val rankType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        // Quality 100 is the highest setting. Lossless formats such as PNG produce the same bytes
        // whatever this value is.
        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)

        val imageFileName =
            System.currentTimeMillis().toString() + "_over_resolution." + aiServiceConfig.bitmapCompress.name

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFileName",
                imageFileName
            )
        )

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                imageFileName,
                baos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
            )
        )

        // Keeping the action here and aiFunType's return value the same ties the signed request to
        // the type that callers see.
        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_OVER_RESOLUTION.aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_OVER_RESOLUTION
    }
}
