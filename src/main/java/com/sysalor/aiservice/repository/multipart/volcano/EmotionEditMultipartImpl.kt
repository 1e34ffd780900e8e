/*
 * Builds the multipart form for an emoticon-edit request. The bitmap is compressed to bytes, and a
 * timestamped name is attached as both a text field and the upload's filename. The caller-supplied
 * type is signed as "service_choice" along with the action and billing values. The resulting pair
 * fills the decrypt and sign parts, and aiFunType returns VOLC_EMOTICON_EDIT.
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

class EmotionEditMultipartImpl constructor(
    var bitmap: Bitmap,
    private val type: String,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()

        // VIP configs give rankType "99" and others give "50". Only the signer sees this value.
        val rankType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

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

        // The returned Pair is read by position: first becomes the "decrypt" part and second the
        // "sign" part. Swapping them below would mislabel both fields.
        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_EMOTICON_EDIT.aliasName,
            "service_choice" to type,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_EMOTICON_EDIT
    }
}
