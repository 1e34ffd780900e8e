/*
 * Builds the multipart form parts for an image-to-image request from a local image file and a JSON
 * config. The image is decoded, JPEG-encoded and uploaded through Bucket first. When the upload
 * returns a URL, that URL is folded into the signed parameters and no image bytes are sent;
 * otherwise the raw JPEG bytes go into the form instead. Both paths end with decrypt, sign and
 * content parts.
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

class Image2ImageMultipartImpl(
    var filePath: String,
    var configJson: String,
    var similar: Float,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // One of two literal strings chosen by the VIP flag; it is passed unchanged as the first
        // argument to getDecryptAndSign on both paths.
        val isVip = if (aiServiceConfig.isVip) "99" else "50"
        val params = ArrayList<MultipartBody.Part>()

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Decoded with 640 by 640 arguments and encoded once, because the same JPEG bytes feed
        // both the upload and the fallback file part.
        val bitmap = BitmapUtil.decodePath(filePath, 640, 640)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)

        val content = JSONObject(configJson)
        // Maps the similarity percentage to a strength running the opposite way and stores it as a
        // string: similar 30 gives 1 - 0.3 = 0.7, similar 100 gives 0.0, and values above 100 give
        // a negative number.
        content.put("denoising_strength", "${1 - similar / 100}")

        // Empty when the config has no model key or its value is not a string.
        val platFormId = content.opt("model") as? String ?: ""

        val headImgUrl =
            Bucket.uploadFile(
                functionTag = aiFunType().functionTag(),
                bytes = byteArrayOutputStream.toByteArray(),
                options = this.options,
                ssAnalysisMap = this.ssAnalysisMap,
            )

        //上传失败时,直接上传图片数据
        if (headImgUrl.isEmpty()) {
            // The same name is used for the imageFileName field and as the filename of the
            // head_img file part.
            val filename = "${System.currentTimeMillis()}_ai_painting.jpg"
            params += MultipartBody.Part.createFormData("imageFileName", filename)

            val imageMediaType = "app/octet-stream".toMediaTypeOrNull()
            val requestImageBody = byteArrayOutputStream.toByteArray().toRequestBody(imageMediaType)
            params += MultipartBody.Part.createFormData("head_img", filename, requestImageBody)
            // On this path the signature covers no image reference, since the image travels as the
            // head_img file part.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                isVip,
                aiFunType(),
                "platFormId" to platFormId,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            params += MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
            params += MultipartBody.Part.createFormData("sign", decryptAndSign.second)
            params += MultipartBody.Part.createFormData("content", content.toString())
            return params
        }

        //use http url for decrypt & sign
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            isVip,
            aiFunType(),
            "platFormId" to platFormId,
            "head_img" to headImgUrl,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )
        params += MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        params += MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        params += MultipartBody.Part.createFormData("content", content.toString())
        return params
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_IMAGE
    }
}
