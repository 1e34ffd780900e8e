/*
 * Produces the multipart upload for a general segmentation request. Each call builds a fresh list.
 * The bitmap is encoded, given a timestamp-based name with a "_general_segment" suffix, and added
 * as text and file parts. These are followed by the decrypt and sign values from one
 * ServiceConfigs call, and aiFunType reports VOLC_GENERAL_SEGMENT.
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

class GeneralSegmentMultipartImpl constructor(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        // A new buffer per call keeps bytes from earlier calls out of this upload.
        val baos = ByteArrayOutputStream()

        val rankType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)

        // Two calls in the same millisecond produce the same name, for example
        // "<millis>_general_segment.PNG" for a PNG config.
        val imageFileName =
            System.currentTimeMillis().toString() + "_general_segment." + aiServiceConfig.bitmapCompress.name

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

        // Only the rank, action, pointId and consumeType are signed here. The file name and image
        // bytes are not among the signer's arguments.
        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_GENERAL_SEGMENT.aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_GENERAL_SEGMENT
    }
}
