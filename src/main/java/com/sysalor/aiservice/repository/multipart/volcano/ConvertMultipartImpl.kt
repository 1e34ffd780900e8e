/*
 * Builds the multipart form for a photo conversion request from one bitmap and an AiServiceConfig.
 * getMultipartBodyParts encodes the image and emits four parts in the order imageFileName,
 * imageFile, decrypt, sign. The last two come from a single ServiceConfigs call covering the
 * action, pointId and consumeType. aiFunType names the same action.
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

class ConvertMultipartImpl constructor(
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

        // The format comes from bitmapCompress and is also used, by its enum name, as the file
        // extension below, so the encoding and the extension always agree.
        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)

        // Yields names such as "<millis>_convert.JPEG". The same string is both the imageFileName
        // field value and the filename of the imageFile part.
        val imageFileName =
            System.currentTimeMillis().toString() + "_convert." + aiServiceConfig.bitmapCompress.name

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

        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_CONVERT_PHOTO.aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_CONVERT_PHOTO
    }
}
