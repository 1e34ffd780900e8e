/*
 * Builds the multipart form for the age-change request, following the same steps as the cartoon
 * form. The bitmap is compressed to WebP in memory and uploaded under head_img with a time-stamped
 * filename, followed by the decrypt and sign parts. The target age travels only inside the signed
 * payload, as ageInfos, and no mattingType part is added.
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

/**
 * 变年龄
 */
class ChangeAgeMultipartImpl(
    var bitmap: Bitmap,
    private val age: Int,
    var aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> = mutableListOf()

        val byteArrayOutputStream = ByteArrayOutputStream()

        // This gives "99" when aiServiceConfig.isVip is true and "50" otherwise, evaluated on
        // every call.
        val platform = if (aiServiceConfig.isVip) "99" else "50"

        //启用webp压缩
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, byteArrayOutputStream)

        val fileName = System.currentTimeMillis().toString() + "_change_age.webp";
        parts.add(MultipartBody.Part.createFormData("imageFileName", fileName));

        val body = byteArrayOutputStream.toByteArray()
        val requestBody = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), body)
        // The same fileName is used here as in the imageFileName part, so both always match.
        parts.add(MultipartBody.Part.createFormData("head_img", fileName, requestBody));

        // age is sent as its decimal string, e.g. 60 becomes "60". No range check is made before
        // it is signed.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            platform = platform,
            aiFunType(),
            "ageInfos" to age.toString(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // 加密字段
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first));

        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second));
        // The parts are in the order imageFileName, head_img, decrypt, sign, and a new list is
        // built on every call.
        return parts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_CHANGE_AGE
    }
}
