/*
 * Builds the multipart form for a cartoon request. getMultipartBodyParts compresses the current
 * bitmap into memory and adds a file-name field and the image bytes. It then asks ServiceConfigs
 * for a decrypt/sign pair over the action, cartoon type, rotation and billing values, and appends
 * both. aiFunType reports the matching AiFunAction so callers can route the result.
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

class ComicMultipartImpl constructor(
    var bitmap: Bitmap,
    private val type: String,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()

        // rankType depends only on isVip: true gives "99" and false gives "50". It is passed to
        // the signer, not sent as its own part.
        val rankType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        // Reads the var bitmap at call time, so reassigning it before a call changes what is
        // uploaded. Compression writes synchronously into baos at quality 100.
        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)

        val imageFileName =
            System.currentTimeMillis().toString() + "_image_flow." + aiServiceConfig.bitmapCompress.name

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
            "Action" to AiFunAction.VOLC_JP_CARTOON.aliasName,
            "cartoon_type" to type,
            "rotation" to "0",
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_JP_CARTOON
    }
}
