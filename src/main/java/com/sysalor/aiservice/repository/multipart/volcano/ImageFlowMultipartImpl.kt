/*
 * Builds the multipart form for an image-flow request from a bitmap and a per-call config.
 * getMultipartBodyParts turns the bitmap into encoded bytes and sends them with a timestamped
 * "_image_flow" name. It signs the action and billing fields through ServiceConfigs, whose two
 * results become the decrypt and sign parts. aiFunType names the same action.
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

class ImageFlowMultipartImpl constructor(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()

        // rankType is the first argument to the signer. A config with isVip true yields "99", and
        // false yields "50".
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

        // The named pairs follow rankType as the signer's remaining arguments, so adding a signed
        // field means adding another pair here.
        val p = ServiceConfigs.getVolcanoDecryptAndSign(
            rankType,
            "Action" to AiFunAction.VOLC_IMAGE_FLOW.aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", p.first))
        multipartBodyParts.add((MultipartBody.Part.createFormData("sign", p.second)))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_IMAGE_FLOW
    }
}
