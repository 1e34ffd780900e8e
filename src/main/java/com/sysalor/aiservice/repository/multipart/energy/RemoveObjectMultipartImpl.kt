/*
 * Builds the multipart form parts for an object-removal request from a source bitmap and a mask
 * bitmap. Each bitmap is resized so both sides are rounded up to a multiple of 8, WebP-encoded at
 * quality 100 and uploaded through Bucket.uploadFile with a ".webp" extension. When both uploads
 * return non-empty values, they are signed as imageFile and maskImageFile alongside pointId and
 * consumeType. When either is empty, both encoded images are attached as named file parts and only
 * pointId and consumeType are signed. The decrypt and sign pair from
 * ServiceConfigs.getDecryptAndSign always ends the list.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class RemoveObjectMultipartImpl(
    private var sourceBitmap: Bitmap,
    private var maskBitmap: Bitmap,
    private var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val level = if (aiServiceConfig.isVip) "99" else "50"

        // 宽高向上取整为8的倍数
        val newWidth = (sourceBitmap.width / 8 + if (sourceBitmap.width % 8 == 0) 0 else 1) * 8
        val newHeight = (sourceBitmap.height / 8 + if (sourceBitmap.height % 8 == 0) 0 else 1) * 8
        // Passing false turns off filtering, and each side grows by at most 7 pixels, so the image
        // is stretched slightly rather than padded.
        val bitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false)
        val bitmapBos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bitmapBos)

        // The mask is rounded from its own size, so it lines up with the source only when both
        // inputs already share dimensions.
        val niewWidth2 = (maskBitmap.width / 8 + if (maskBitmap.width % 8 == 0) 0 else 1) * 8
        val newHeight2 = (maskBitmap.height / 8 + if (maskBitmap.height % 8 == 0) 0 else 1) * 8
        val mask = Bitmap.createScaledBitmap(maskBitmap, niewWidth2, newHeight2, false)
        val maskBos = ByteArrayOutputStream()
        mask.compress(Bitmap.CompressFormat.WEBP, 100, maskBos)

        val functionTag = aiFunType().functionTag()
        val headImg1 = Bucket.uploadFile(
            functionTag,
            bitmapBos.toByteArray(),
            ".webp",
            ssAnalysisMap,
            options
        )
        val maskImg1 = Bucket.uploadFile(
            functionTag,
            maskBos.toByteArray(),
            ".webp",
            ssAnalysisMap,
            options
        )
        // If either upload comes back empty, any successful upload result is not used and both
        // images are sent inline.
        if (headImg1.isEmpty() or maskImg1.isEmpty()) {
            val fileFullName = "${System.currentTimeMillis()}_retouch.webp"
            multipartBodyParts.add(MultipartBody.Part.createFormData("imageFileName", fileFullName))
            val mediaType = "app/octet-stream".toMediaTypeOrNull()
            val byteArray = bitmapBos.toByteArray()
            val requestBody = byteArray.toRequestBody(mediaType)
            val imageFile = MultipartBody.Part.createFormData("imageFile", fileFullName, requestBody)
            multipartBodyParts.add(imageFile)

            // The mask name takes its own timestamp; like the source image, the mask is sent as a
            // name field followed by a file part.
            val maskFileFullName = "${System.currentTimeMillis()}_retouch.webp"
            multipartBodyParts.add(MultipartBody.Part.createFormData("maskImageFileName", maskFileFullName))
            val maskFileMediaType = "app/octet-stream".toMediaTypeOrNull()
            val maskByteArray = maskBos.toByteArray()
            val maskRequestBody = maskByteArray.toRequestBody(maskFileMediaType)
            val maskFile = MultipartBody.Part.createFormData("maskImageFile", maskFileFullName, maskRequestBody)
            multipartBodyParts.add(maskFile)

            //解密和sign字段
            val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", sign))

        } else {
            //解密和sign字段
            val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                "imageFile" to headImg1,
                "maskImageFile" to maskImg1,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", sign))

        }
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_REMOVE_OBJECT
    }

}
