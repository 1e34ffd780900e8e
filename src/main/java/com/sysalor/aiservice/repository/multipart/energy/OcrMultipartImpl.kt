/*
 * Builds the multipart form parts for an OCR request from an image file on disk.
 * getMultipartBodyParts decodes the file, re-encodes it as JPEG at quality 100 and passes the
 * bytes to Bucket.uploadFile. If that returns a non-empty value, only that value is signed as
 * head_img; if it is empty, the JPEG bytes travel as a head_img file part under a generated name.
 * Either way ServiceConfigs.getDecryptAndSign signs the level, the OCR action, pointId,
 * consumeType and an optional line_out entry, and its pair always forms the last two parts,
 * decrypt then sign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.log
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * filePath must name an image that BitmapFactory can decode; lineOut defaults to true and only
 * decides whether a line_out entry joins the signed parameters, never a form part of its own.
 */
class OcrMultipartImpl(
    private var filePath: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
    var lineOut: Boolean = true
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // The level string is used only as the first argument to getDecryptAndSign, in every
        // branch.
        val level = if (aiServiceConfig.isVip) "99" else "50"
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        // One stream holds the JPEG bytes for both the upload and the inline fallback part, so the
        // same encoding is sent whichever branch runs.
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bitmap = BitmapFactory.decodeFile(filePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val headImg = Bucket.uploadFile(
            aiFunType().functionTag(),
            byteArrayOutputStream.toByteArray(),
            options,
            ssAnalysisMap
        )
        log("积分", "aiFunAction=${aiFunType()},pointId=${aiServiceConfig.pointId},consumeType=${aiServiceConfig.consumeType}")
        if (headImg.isEmpty()) {
            //上传失败时直接在请求中附带图片
            val fileFullName = "${System.currentTimeMillis()}_ai_ocr.jpg"
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileFullName
                )
            )
            val mediaType = "app/octet-stream".toMediaTypeOrNull()
            val byteArray = byteArrayOutputStream.toByteArray()
            val requestBody = byteArray.toRequestBody(mediaType)
            val multipartBody = MultipartBody.Part.createFormData(
                "head_img",
                fileFullName,
                requestBody
            )
            multipartBodyParts.add(multipartBody)
            //解密和sign字段
            val (decrypt,sign) = if(lineOut) {
                ServiceConfigs.getDecryptAndSign(level,
                    aiFunType(),
                    "line_out" to lineOut.toString(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType)
            } else {
                // With lineOut false the line_out key is left out entirely rather than signed as
                // "false".
                ServiceConfigs.getDecryptAndSign(level,
                    aiFunType(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType)
            }
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", sign))
        } else {
            //解密和sign字段
            val (decrypt,sign) = if(lineOut) {
                // Here head_img carries the upload result as a signed value, so no image bytes are
                // added to the body.
                ServiceConfigs.getDecryptAndSign(level,
                    aiFunType(),
                    "head_img" to headImg,
                    "line_out" to lineOut.toString(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType)
            } else {
                ServiceConfigs.getDecryptAndSign(level,
                    aiFunType(),
                    "head_img" to headImg,
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType)
            }
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", sign))
        }

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.OCR
    }

}
