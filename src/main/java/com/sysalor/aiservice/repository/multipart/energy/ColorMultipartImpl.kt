/*
 * Builds the form parts for the color-change request: the whole bitmap is compressed to WEBP in
 * memory and attached as a file named from the current time, then pointId and consumeType are run
 * through ServiceConfigs.getDecryptAndSign and the returned pair is appended as decrypt and sign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

class ColorMultipartImpl(
    var bitmap: Bitmap,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()
        // isVip picks the level string handed to getDecryptAndSign: "99" when true, "50"
        // otherwise.
        val level = if (aiServiceConfig.isVip) "99" else "50"

        // Quality 100 with no resizing, so the upload size follows the bitmap's full pixel
        // dimensions.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)

        // The same name is sent as the separate imageFileName field and as the file part's
        // filename, so the two always match.
        val imageName = "${System.currentTimeMillis()}_color.webp"
        multipartList.add(
            MultipartBody.Part.createFormData(
                "imageFileName",
                imageName,
            )
        )

        multipartList.add(
            MultipartBody.Part.createFormData(
                "head_img",
                imageName,
                bos.toByteArray().toRequestBody(
                    "app/octet-stream".toMediaTypeOrNull(),
                )
            )
        )

        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            level,
            aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return multipartList
    }

    override fun aiFunType(): AiFunAction = AiFunAction.ENERGY_CHANGE_COLOR
}
