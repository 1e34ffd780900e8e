/*
 * Builds the multipart form for a VOLC_SKY_SEGMENT upload. The bitmap is compressed into memory
 * and sent as a file part named imageFile, along with its generated file name. Two more fields,
 * decrypt and sign, follow; they come from the pair that ServiceConfigs.getVolcanoDecryptAndSign
 * returns after being given the action's aliasName and the config's pointId and consumeType.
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
import okhttp3.RequestBody

class SkySegmentMultipartImpl(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig
) :
    Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_SKY_SEGMENT
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        // The VIP flag picks which of two fixed strings goes first to the signing helper; nothing
        // else in the form depends on it.
        val real = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // Quality is fixed at 100 and the format comes from the config, whose enum name also
        // becomes the file extension, so JPEG yields a name like 1700000000000_sky_segment.JPEG.
        bitmap.compress(aiServiceConfig.bitmapCompress, 100, baos)
        val imageFileName = "${System.currentTimeMillis()}_sky_segment.${aiServiceConfig.bitmapCompress.name}"
        multipartBodyParts.add(MultipartBody.Part.createFormData("imageFileName", imageFileName))
        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                imageFileName,
                RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos.toByteArray())
            )
        )
        val decryptAndSign = ServiceConfigs.getVolcanoDecryptAndSign(
            real,
            "Action" to aiFunType().aliasName,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // The pair's first value fills decrypt and its second fills sign.
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return multipartBodyParts
    }
}
