/*
 * Builds the multipart request parts for an image-to-text call from an image file on disk. It
 * decodes and JPEG-compresses the file, then uploads the bytes. If a url comes back, it is written
 * into the style JSON under "image"; if the url is empty, the bytes are attached as an "imagefile"
 * part. Both paths then add decrypt, sign and the style string as content.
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
import com.sysalor.aiservice.util.BitmapUtil

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * style is a var and is rewritten in place when an upload url comes back, so a later call starts
 * from the modified JSON.
 */
class ImageToTextMultipartImpl(
    var filePath: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
    var style: String = "{}"
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val vipLevel = if (aiServiceConfig.isVip) "99" else "50"
        val listOf: MutableList<MultipartBody.Part> = ArrayList()
        val byteArrayOutputStream = ByteArrayOutputStream()
        // No separate scaling call is made here before the JPEG compression at quality 100.
        val bitmap = BitmapUtil.decodeFile(AIServiceLib.context, filePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val url = Bucket.uploadFile(
            aiFunType().functionTag(),
            byteArrayOutputStream.toByteArray(),
            options,
            ssAnalysisMap
        ) as String
        if (url.isNotEmpty()) {
            // If style is not valid JSON, the error is printed and style keeps its original text,
            // so the url is not sent in content.
            try {
                val jsonObject = JSONObject(style)
                jsonObject.put("image", url)
                style = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (url.isEmpty()) {
            // Upload returned no url: send the image bytes with the request instead
            val imgName = "${System.currentTimeMillis()}_image.jpg"
            listOf.add(MultipartBody.Part.createFormData("imageFileName", imgName))

            val mediaType = "app/octet-stream".toMediaTypeOrNull()
            val body = byteArrayOutputStream.toByteArray().toRequestBody(mediaType)
            listOf.add(MultipartBody.Part.createFormData("imagefile", imgName, body))

            // This signs "imagefile" with the url value, which is an empty string on this path.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipLevel, aiFunType(), "imagefile" to url, "pointId" to aiServiceConfig.pointId, "consumeType" to aiServiceConfig.consumeType)
            listOf.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))

            listOf.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
            listOf.add(MultipartBody.Part.createFormData("content", style))
        } else {
            // The signed parameters are the same as on the fallback path. Only the missing file
            // parts and the url inside content differ.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipLevel, aiFunType(), "imagefile" to url, "pointId" to aiServiceConfig.pointId, "consumeType" to aiServiceConfig.consumeType)
            listOf.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    decryptAndSign.first
                )
            )

            listOf.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
            listOf.add(MultipartBody.Part.createFormData("content", style))
        }
        return listOf
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_TEXT
    }
}
