/*
 * Builds the multipart form for the extend-image request from an image bitmap, a mask bitmap and a
 * JSON config string. Both bitmaps are JPEG-encoded in memory and uploaded to the bucket. When
 * both URLs come back non-empty, they are signed along with the account fields. Otherwise both
 * encodings are attached as binary parts. Either way, the re-serialized config is sent as the
 * content part after decrypt and sign.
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
import org.json.JSONObject

class ExtendImageMultipartImpl constructor(
    var bitmap: Bitmap,
    var maskBitmap: Bitmap,
    var configJson: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, @JvmSuppressWildcards Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // VIP accounts pass "99" and all others "50" to the signer, and both branches use this
        // same value.
        val thumbPrice = if (aiServiceConfig.isVip) "99" else "50"

        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val imageByteArrayInputStream = ByteArrayOutputStream()
        // JPEG at quality 100 drops any alpha channel, including the mask's. The encoded bytes
        // stay in these in-memory streams so the upload and the fallback can both use them.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageByteArrayInputStream)
        val maskByteArrayInputStream = ByteArrayOutputStream()
        maskBitmap.compress(Bitmap.CompressFormat.JPEG, 100, maskByteArrayInputStream)

        val functionTag = aiFunType().functionTag()
        // Both uploads always run, one after the other, before either result is checked, so a
        // failed image upload does not skip the mask upload.
        val url = Bucket.uploadFile(
            functionTag,
            imageByteArrayInputStream.toByteArray(),
            options,
            ssAnalysisMap
        )
        val mastUrl = Bucket.uploadFile(
            functionTag,
            maskByteArrayInputStream.toByteArray(),
            options,
            ssAnalysisMap
        )
        // Both URLs must be non-empty. If only one upload succeeded, its URL is discarded, and the
        // else branch resends both images as bytes.
        if (url.isNotEmpty() && mastUrl.isNotEmpty()) {
            // JSONObject throws JSONException on malformed configJson, which aborts the request.
            // Parsing and then calling toString also normalizes the text; for example, {"a": 1}
            // becomes {"a":1}.
            val configJsonObject = JSONObject(configJson)
            val ossConfig = ServiceConfigs.getDecryptAndSign(
                thumbPrice,
                aiFunType(),
                "image" to url,
                "mask" to mastUrl,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", ossConfig.first))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", ossConfig.second))
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "content",
                    configJsonObject.toString()
                )
            )
            return multipartBodyParts
        } else {
            // Upload failed: send the image and mask bytes directly
            val imageBytes = imageByteArrayInputStream.toByteArray()
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "image",
                    "${System.currentTimeMillis()}_ai_extend.jpg",
                    imageBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())
                )
            )
            val maskBytes = maskByteArrayInputStream.toByteArray()
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "mask",
                    "${System.currentTimeMillis()}_ai_extend_mask.jpg",
                    maskBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())
                )
            )
            val configJsonObject = JSONObject(configJson)
            // Only pointId and consumeType are signed here; the image and mask reach the server as
            // the binary parts above rather than as signed URLs.
            val ossConfig = ServiceConfigs.getDecryptAndSign(
                thumbPrice,
                aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", ossConfig.first))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", ossConfig.second))
            // content is appended last in both branches, after decrypt and sign.
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "content",
                    configJsonObject.toString()
                )
            )
            return multipartBodyParts
        }
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.EXTEND_IMAGE
    }
}
