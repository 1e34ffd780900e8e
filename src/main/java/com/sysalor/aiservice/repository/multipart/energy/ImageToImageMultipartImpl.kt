/*
 * Builds the multipart request parts for an image-to-image call. It scales and JPEG-compresses the
 * bitmap, sets width and height in the config JSON from the aspect ratio, then uploads the bytes.
 * A non-empty url is signed as head_img; an empty one sends the bytes as a file part. Both paths
 * add decrypt, sign and the updated JSON as content.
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

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ImageToImageMultipartImpl(
    var bitmap: Bitmap,
    var configJson: String,
    var ratio: Float,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val listOf: MutableList<MultipartBody.Part> = ArrayList()
        val byteArrayOutputStream = ByteArrayOutputStream()
        val vipLevel = if (aiServiceConfig.isVip) "99" else "50"
        // A single JPEG at quality 100 is written here, and its bytes are reused both for the
        // upload and for the fallback file part.
        BitmapUtil.scaleBitmap(bitmap, 640, 640)
            .compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)

        val json = JSONObject(configJson)
        // With org.json, get throws if the "model" key is absent. A present value that is not a
        // string becomes an empty name, which falls to the 800 bound.
        val model = json.get("model") as? String ?: ""
        val scaledSize = if (model == "pixarStyleModel_v10" || model == "icomix_V04") {
            calculateDimensions(ratio, 600, 600)
        } else {
            calculateDimensions(ratio, 800, 800)
        }
        json.put("width", scaledSize.first)
        json.put("height", scaledSize.second)

        val url = Bucket.uploadFile(
            aiFunType().functionTag(),
            byteArrayOutputStream.toByteArray(),
            options,
            ssAnalysisMap
        ) as String
        if (url.isEmpty()) {
            // Upload returned no url: send the image bytes with the request instead
            val imgName = "${System.currentTimeMillis()}_ai_painting.jpg"
            listOf.add(MultipartBody.Part.createFormData("imageFileName", imgName))

            val mediaType = "app/octet-stream".toMediaTypeOrNull()
            val body = byteArrayOutputStream.toByteArray().toRequestBody(mediaType)
            listOf.add(MultipartBody.Part.createFormData("head_img", imgName, body))

            // Unlike the upload path, head_img is not among the signed pairs here, because the
            // image is attached as a part instead.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipLevel, aiFunType(), "platFormId" to model, "pointId" to aiServiceConfig.pointId, "consumeType" to aiServiceConfig.consumeType)
            listOf.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    decryptAndSign.first
                )
            )

            listOf.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

            val configJsonBody = json.toString()
            listOf.add(MultipartBody.Part.createFormData("content", configJsonBody))
        } else {
            // Here the uploaded url is signed as head_img and no file parts are added, so the list
            // holds only decrypt, sign and content.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipLevel, aiFunType(), "platFormId" to model, "head_img" to url, "pointId" to aiServiceConfig.pointId, "consumeType" to aiServiceConfig.consumeType)
            listOf.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    decryptAndSign.first
                )
            )

            listOf.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

            val configJsonBody = json.toString()
            listOf.add(MultipartBody.Part.createFormData("content", configJsonBody))
        }
        return listOf
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_IMAGE
    }

    // Fits the given aspect ratio into maxWidth x maxHeight
    private fun calculateDimensions(ratio: Float, maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
        // Example: ratio 1.5 with 800 bounds gives a possible height of 533.33, which fits, so the
        // result is (800, 533). Ratio 0.5 gives a height of 1600, which is too tall, so the result
        // is (400, 800).
        val maxPossibleWidth = (ratio * maxHeight).toInt()
        // This is float division, so a ratio of 0 makes the value infinite. That picks the second
        // branch and yields a width of 0.
        val maxPossibleHeight = maxWidth / ratio

        return if (maxPossibleHeight <= maxHeight) {
            maxWidth to maxPossibleHeight.toInt()
        } else {
            maxPossibleWidth to maxHeight
        }
    }
}
