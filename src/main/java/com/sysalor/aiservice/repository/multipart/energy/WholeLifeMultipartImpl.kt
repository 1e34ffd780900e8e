/*
 * Prepares a life-preview request from a photo plus gender and racial values. A photo with more
 * pixels than 1080×1080 is scaled down, then JPEG-encoded and uploaded through Bucket.uploadFile.
 * On success only decrypt and sign parts are sent, with the returned URL signed as head_img. If
 * the upload returns an empty string, the JPEG bytes are sent directly as a head_img part,
 * together with an imageFileName part.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/**
 * 人生预览
 *
 * @param bitmap
 * @param gender
 * @param racial
 * @param aiServiceConfig
 * @param ssAnalysisMap
 * @param options
 */
class WholeLifeMultipartImpl(
        var bitmap: Bitmap, // 原图
        private var gender: String, // 性别
        private var racial: String, // 人种
        private var aiServiceConfig: AiServiceConfig,
        var ssAnalysisMap: Map<String, Any>?,
        var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        val baos = ByteArrayOutputStream()
        // 是否VIP
        val level = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        
        // Scaling limits pixel count, not side length: scale grows by 1% per step until total /
        // scale² is at most 1080·1080 = 1,166,400. For example, 2160×2160 = 4,665,600 needs a
        // scale of at least 2. The loop stops after 70 steps at about 2.007, leaving about
        // 1,158,300, and 1/2.007 ≈ 0.498 is passed to scaleBitmap for both axes.
        val total = bitmap.width * bitmap.height
        val maxLimit =1080 * 1080
        if (total > maxLimit) { // 图片最大值，超过则对图片进行压缩
            var scale = 1.0f
            do {
                scale *= 1.01f
            } while (total / (scale * scale) > maxLimit)
            // This replaces the bitmap property itself, so the instance keeps the scaled image
            // afterwards.
            bitmap = BitmapUtil.scaleBitmap(
                bitmap,
                1 / scale,
                1 / scale
            )
        }
        
        //准备进行oss上传
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // The JPEG is written at quality 100. The same baos bytes go to the upload and, if it
        // fails, to the head_img part.
        val imageUrl: String = Bucket.uploadFile(aiFunType().functionTag(), baos.toByteArray(), options, ssAnalysisMap)

        // 上传oss失败处理
        if (imageUrl.isEmpty()) {


            val fileName = System.currentTimeMillis().toString() + "_ai_life.jpg"
            multipartList.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileName
                )
            )

            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                    level, aiFunType(),
                    "gender" to gender, "racial" to racial,
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType
            )
            // On this path the image travels as a file part named by the imageFileName value, and
            // the signature has no head_img entry.
            val reqFile = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos.toByteArray())
            multipartList.add(MultipartBody.Part.createFormData("head_img", fileName, reqFile))
            multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first!!))
            multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second!!))

            return multipartList

        }

        // The success path sends no image bytes: head_img appears only among the signed fields, as
        // the uploaded URL.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                level, aiFunType(),
                "head_img" to imageUrl, "gender" to gender, "racial" to racial,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
        )
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first!!))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second!!))

        return multipartList
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.WHOLE_LIFE
    }
}
