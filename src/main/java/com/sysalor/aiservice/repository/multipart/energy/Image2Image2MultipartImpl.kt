/*
 * Builds the multipart form for an image-to-image request. The image is decoded through
 * BitmapUtil.decodePath with 640 by 640 and re-encoded as JPEG. The configuration JSON gets
 * denoising_strength from similar. The JPEG bytes are then uploaded through Bucket. On success the
 * remote name is signed under "head_img"; on failure the bytes are attached directly as a file
 * part with a generated name. Both paths add "decrypt" and "sign" and end with the "content" part.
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
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class Image2Image2MultipartImpl(
    var filePath: String,
    var configJson: String,
    var similar: Float,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_IMAGE
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        val outputStream = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting. The same byte buffer is used for the upload and
        // for the inline fallback.
        BitmapUtil.decodePath(filePath, 640, 640).compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

        val jsonObject = JSONObject(configJson)
        // Stored as a string and overwriting any existing value, so 0.75f becomes "0.75".
        jsonObject.put("denoising_strength", similar.toString())

        // JSONObject.get throws if "model" is absent. A model value that is present but not a
        // string becomes "".
        val modelStr = jsonObject.get("model") as? String ?: ""
        val isOpen = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // The upload is keyed by the function tag. An empty returned name is treated as failure
        // below.
        val remoteFileName = Bucket.uploadFile(
            aiFunType().functionTag(),
            outputStream.toByteArray(),
            options,
            ssAnalysisMap
        )
        if (remoteFileName.isEmpty()) {
            // Upload failed: attach the image data directly
            val fileName = "${System.currentTimeMillis()}_ai_painting.jpg"
            list.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileName
                )
            )
            val bodyImg: RequestBody =
                outputStream.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
            list.add(MultipartBody.Part.createFormData("head_img", fileName, bodyImg))
            // In this branch head_img is not among the signed pairs, because the image travels as
            // the file part above.
            val headers = ServiceConfigs.getDecryptAndSign(
                isOpen,
                aiFunType(),
                "platFormId" to modelStr,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            list.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    headers.first
                )
            )
            list.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    headers.second
                )
            )
        } else {
            // Here the image is sent only by reference: its remote name is signed under the
            // head_img key.
            val headers = ServiceConfigs.getDecryptAndSign(
                isOpen,
                aiFunType(),
                "platFormId" to modelStr,
                "head_img" to remoteFileName,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            list.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    headers.first
                )
            )
            list.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    headers.second
                )
            )
        }
        // The content is added after denoising_strength was set, so the server sees the similarity
        // value in it.
        list.add(
            MultipartBody.Part.createFormData(
                "content",
                jsonObject.toString()
            )
        )
        return list
    }
}
