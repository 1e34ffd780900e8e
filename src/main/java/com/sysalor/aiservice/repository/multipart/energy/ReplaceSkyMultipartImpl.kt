/*
 * Builds the multipart form for ENERGY_REPLACE_SKY from an in-memory bitmap. The bitmap is encoded
 * as WEBP and attached as "head_img" under a timestamped file name, which is also sent on its own
 * as "imageFileName". Only pointId and consumeType are signed; the image bytes are not part of the
 * signature.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

internal class ReplaceSkyMultipartImpl(
    var bitmap: Bitmap,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override fun aiFunType(): AiFunAction = AiFunAction.ENERGY_REPLACE_SKY

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val bodyParts = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()
        val msgKey =
            if (aiServiceConfig.isVip) "99" else "50"
        // This has to run before bos.toByteArray() below, or the image part would be empty;
        // quality 100 is the maximum value this call accepts.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)
        // Milliseconds since the epoch make the name unique per call, for example
        // "<millis>_replaceSky.webp".
        val fileName =
            System.currentTimeMillis().toString() + "_replaceSky.webp"
        bodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFileName",
                fileName
            )
        )
        val headImg = "head_img"
        val headImgRequestBody = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), bos.toByteArray())
        bodyParts.add(MultipartBody.Part.createFormData(headImg, fileName, headImgRequestBody))
        val decrypt = ServiceConfigs.getDecryptAndSign(
            msgKey, aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        bodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt.first))
        bodyParts.add(MultipartBody.Part.createFormData("sign", decrypt.second))
        return bodyParts
    }
}
