/*
 * Builds the multipart form parts for a subject-detection request from one in-memory bitmap. The
 * bitmap is compressed to WEBP at quality 100 and the bytes go to Bucket.uploadFile. The returned
 * name then selects one of two request shapes: a non-empty name is sent only inside the signed
 * decrypt/sign pair, while an empty name makes the request carry the bytes themselves as a file
 * part, plus a fixed mattingType. Both shapes are signed through ServiceConfigs.getDecryptAndSign
 * with an api code taken from aiServiceConfig.isVip.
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

internal class SubjectDetectMultipartImpl(
    var bitmap: Bitmap,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartBodyParts: MutableList<MultipartBody.Part> = mutableListOf()

        val byteArrayOutputStream = ByteArrayOutputStream()
        // The api code depends only on isVip: "99" for a VIP config, "50" otherwise, and both
        // branches below sign with it.
        val api = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // One encoding feeds both the upload and the inline request body, so both paths send
        // identical bytes; each toByteArray call returns a fresh copy of the stream contents.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, byteArrayOutputStream)

        /**上传oss*/
        val fileName = Bucket.uploadFile(
            aiFunType().functionTag(),
            byteArrayOutputStream.toByteArray(),
            ".webp",
            ssAnalysisMap,
            options,
        )

        // An empty returned name selects the inline path, in which the image bytes travel in this
        // request instead of being referenced by name.
        if (fileName.isEmpty()) {
            // 上传服务器
            val fileName = "${System.currentTimeMillis()}detect.webp"
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileName
                )
            )
            val requestBody: RequestBody = RequestBody.create(
                "app/octet-stream".toMediaTypeOrNull(),
                byteArrayOutputStream.toByteArray()
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "head_img", fileName,
                    requestBody
                )
            )

            // In this branch the signed parameters hold only pointId and consumeType, because the
            // image itself is a separate head_img part.
            val encryptAndSign = ServiceConfigs.getDecryptAndSign(
                api,
                aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    encryptAndSign.first
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    encryptAndSign.second
                )
            )

            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "mattingType",
                    "6",
                )
            )
        } else { // 上传oss
            // Here the uploaded name is signed as head_img, so the request carries the image by
            // reference and adds no file part.
            val encryptAndSign = ServiceConfigs.getDecryptAndSign(
                api,
                aiFunType(),
                "head_img" to fileName,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    encryptAndSign.first,
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    encryptAndSign.second
                )
            )
            // The temp folder is cleared only on this branch, after the signature is built.
            FileUtil.clearFolder(AIServiceLib.getTempFolder())
        }

        // Parts keep insertion order: inline gives imageFileName, head_img, decrypt, sign,
        // mattingType; the other branch gives decrypt and sign only.
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.SUBJECT_DETECT
}
