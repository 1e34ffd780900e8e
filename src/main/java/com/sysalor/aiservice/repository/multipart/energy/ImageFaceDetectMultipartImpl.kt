/*
 * Builds the multipart form parts for a face-detection request on one image, given either an http
 * URL or a local file path. A URL is used as is. A local file is decoded, JPEG-encoded and
 * uploaded through Bucket, and an empty upload result selects a fallback that sends the JPEG bytes
 * directly. Either way the image reference is signed together with pointId and consumeType through
 * ServiceConfigs.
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

class ImageFaceDetectMultipartImpl(
    private var imgUrl: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val isVip = if (aiServiceConfig.isVip) "99" else "50"

        val params = ArrayList<MultipartBody.Part>()

        // Stays null when imgUrl is a URL; it is filled only on the local-file branch, which is
        // the only branch that can reach the fallback below.
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var remoteImageUrl = ""

        // Any string with the http prefix, https included, skips decoding and uploading.
        if (imgUrl.startsWith("http")) {
            remoteImageUrl = imgUrl
        } else {
            val bitmap = BitmapUtil.decodeFile(AIServiceLib.context, imgUrl)
            byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)

            remoteImageUrl =
                Bucket.uploadFile(
                    functionTag = aiFunType().functionTag(),
                    bytes = byteArrayOutputStream.toByteArray(),
                    options = this.options,
                    ssAnalysisMap = this.ssAnalysisMap,
                )
        }

        val content = JSONObject()

        // True for a caller-supplied URL or a successful upload; only a local file whose upload
        // returned an empty string falls through to the fallback.
        if (imgUrl.startsWith("http") || remoteImageUrl.isNotEmpty()) {
            content.put("image", remoteImageUrl)
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                isVip,
                aiFunType(),
                "imagefile" to remoteImageUrl,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            params += MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
            params += MultipartBody.Part.createFormData("sign", decryptAndSign.second)
            // On this path the JSON holding the image URL is sent under the imagefile field, and
            // no content field is added.
            params += MultipartBody.Part.createFormData("imagefile", content.toString())
            return params
        }

        // Upload failed: send the image data directly
        content.put("image", imgUrl)
        val filename = "${System.currentTimeMillis()}_image.jpg"
        params += MultipartBody.Part.createFormData("imageFileName", filename)

        val imageMediaType = "app/octet-stream".toMediaTypeOrNull()
        // Non-null here: reaching this line means imgUrl lacked the http prefix, so the else
        // branch above created and filled the stream.
        val requestImageBody = byteArrayOutputStream!!.toByteArray().toRequestBody(imageMediaType)
        // This uses the same imagefile field name as the URL path, but here it holds the JPEG
        // bytes as a file part.
        params += MultipartBody.Part.createFormData("imagefile", filename, requestImageBody)
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            isVip,
            aiFunType(),
            "imagefile" to imgUrl,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )
        params += MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        params += MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        params += MultipartBody.Part.createFormData("content", content.toString())
        return params
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_FACE_DETECT
    }
}
