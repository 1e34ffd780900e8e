/*
 * Builds the form parts for the general segmentation request from a bitmap. The bitmap is
 * compressed once to WEBP at quality 100, and those bytes are first passed to Bucket.uploadFile
 * under this function's tag. When a key comes back, the key is signed in place of the image and
 * the temp folder is cleared. When the key is empty, the bytes and a timestamped file name go into
 * the form instead. Both branches end with the decrypt, sign and mattingType "6" fields.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 精绘抠图
 */
class CutoutMultipartImpl(
    var bitmap: Bitmap,
    private val aiServiceConfig: AiServiceConfig,
    private val ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    /**
     * The returned list holds only form fields and file parts; the upload call inside can suspend
     * before any part is built.
     */
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        val outputStream = ByteArrayOutputStream()
        // Picks "99" when isVip is true and "50" otherwise; the same value goes into whichever
        // branch signs the request.
        val userType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // Compression fills outputStream once, and each later toByteArray call hands out a copy of
        // those same bytes for the upload or the inline part.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)

        // 上传图片到桶，并返回图片的key
        val fileKey = Bucket.uploadFile(
            aiFunType().functionTag(),
            outputStream.toByteArray(),
            options,
            ssAnalysisMap
        )

        if (fileKey.isEmpty()) {
            // 上传失败时直接在请求中附带图片
            // 插入图片的名称
            val headImgName = "${System.currentTimeMillis()}_cutout.webp"
            // The same headImgName feeds both this field and the file part below, so the two
            // always agree.
            parts.add(MultipartBody.Part.createFormData("imageFileName", headImgName))
            // 插入图片
            val requestBody1 = RequestBody.create(
                "app/octet-stream".toMediaTypeOrNull(), outputStream.toByteArray()
            )
            parts.add(MultipartBody.Part.createFormData("head_img", headImgName, requestBody1))

            // head_img is left out of the signed pairs here because the image travels as a file
            // part instead.
            val pair = ServiceConfigs.getDecryptAndSign(
                userType,
                aiFunType(),
                "mattingType" to "6",
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )

            // The first value of the pair becomes the decrypt field and the second becomes sign.
            parts.add(MultipartBody.Part.createFormData("decrypt", pair.first))
            parts.add(MultipartBody.Part.createFormData("sign", pair.second))
            parts.add(MultipartBody.Part.createFormData("mattingType", "6"))
        } else {
            // The bucket key is signed under "head_img", the same name the inline branch uses for
            // the file part.
            val pair = ServiceConfigs.getDecryptAndSign(
                userType,
                aiFunType(),
                "mattingType" to "6",
                "head_img" to fileKey,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", pair.first))
            parts.add(MultipartBody.Part.createFormData("sign", pair.second))
            parts.add(MultipartBody.Part.createFormData("mattingType", "6"))
            // The temp folder is cleared only on this branch, after the key has been signed.
            FileUtil.clearFolder(AIServiceLib.getTempFolder())
        }

        return parts
    }

    /**
     * The tag of this action also selects where Bucket.uploadFile stores the image.
     */
    override fun aiFunType() = AiFunAction.ENERGY_GENERAL_SEGMENT
}
