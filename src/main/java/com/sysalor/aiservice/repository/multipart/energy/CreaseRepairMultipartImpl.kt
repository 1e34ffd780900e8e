/*
 * Builds the form parts for the object-removal request from a source image and an optional mask.
 * Each bitmap passes through BitmapUtil.scaleBitmap with 900 by 900, is stretched so both sides
 * are multiples of 8, then compressed to WEBP and attached as a named file part. Only pointId and
 * consumeType are then signed through ServiceConfigs.getDecryptAndSign, whose pair is appended as
 * decrypt and sign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

class CreaseRepairMultipartImpl(
    private val sourceBitmap: Bitmap,
    private val maskBitmap: Bitmap?,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        val level = if (aiServiceConfig.isVip) "99" else "50"
        // Example of the rounding below: a width of 601 gives 75 plus 1, so 608, while 600 stays
        // 600; the final false turns off filtering while stretching.
        val bitmap = BitmapUtil.scaleBitmap(sourceBitmap, 900, 900)
        // Round width and height up to a multiple of 8
        val resizedBitmap = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width / 8 + if (bitmap.width % 8 == 0) 0 else 1) * 8,
            (bitmap.height / 8 + if (bitmap.height % 8 == 0) 0 else 1) * 8,
            false
        )
        val bos = ByteArrayOutputStream()
        resizedBitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)
        val imageName = "${System.currentTimeMillis()}_retouch.webp"

        multipartList.add(
            MultipartBody.Part.createFormData(
                "imageFileName",
                imageName,
            )
        )
        multipartList.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                imageName,
                bos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
            )
        )

        // With no mask, the maskImageFileName and maskImageFile parts are left out entirely; a
        // given mask is rounded to multiples of 8 on its own sizes, independently of the source.
        if (maskBitmap != null) {
            val bitmapmask = BitmapUtil.scaleBitmap(maskBitmap, 900, 900)
            val resizedMask = Bitmap.createScaledBitmap(
                bitmapmask,
                (bitmapmask.width / 8 + if (bitmapmask.width % 8 == 0) 0 else 1) * 8,
                (bitmapmask.height / 8 + if (bitmapmask.height % 8 == 0) 0 else 1) * 8,
                false
            )
            val maskBos = ByteArrayOutputStream()
            resizedMask.compress(Bitmap.CompressFormat.WEBP, 100, maskBos)
            // The mask name uses the same time-based pattern and suffix as the source image name.
            val imageNameMask = "${System.currentTimeMillis()}_retouch.webp"
            multipartList.add(
                MultipartBody.Part.createFormData(
                    "maskImageFileName",
                    imageNameMask,
                )
            )
            multipartList.add(
                MultipartBody.Part.createFormData(
                    "maskImageFile",
                    imageNameMask,
                    maskBos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
                )
            )
        }

        // The images themselves are not among the signed parameters; only pointId and consumeType,
        // with the level taken from isVip, feed the decrypt and sign values.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            level,
            aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return multipartList
    }

    override fun aiFunType(): AiFunAction = AiFunAction.ENERGY_REMOVE_OBJECT
}
