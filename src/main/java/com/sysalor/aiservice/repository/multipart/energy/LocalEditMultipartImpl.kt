/*
 * Builds the form body for a masked local edit of a bitmap. Source and mask are encoded to JPEG
 * and uploaded through Bucket. When both uploads return IDs, those IDs are signed together with
 * the account settings. Otherwise the raw JPEG bytes are attached as file parts and only the
 * account settings are signed. In both cases the prompt pair travels as an unsigned JSON content
 * field next to decrypt and sign.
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
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class LocalEditMultipartImpl(
    var source: Bitmap,
    var mask: Bitmap,
    var prompt: String,
    var negativePrompt: String = "",
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {

    @Throws(JSONException::class)
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val cryptType = if (aiServiceConfig.isVip) "99" else "50"

        val newMultipartList = ArrayList<MultipartBody.Part>()

        // Each bitmap is compressed once at quality 100, and the same bytes feed both the upload
        // and the fallback file part.
        val sourceByteArray = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.JPEG, 100, sourceByteArray)

        val maskByteArray = ByteArrayOutputStream()
        mask.compress(Bitmap.CompressFormat.JPEG, 100, maskByteArray)

        // The negative_prompt key is written even when negativePrompt keeps its empty default.
        val content = JSONObject()
        content.put("prompt", prompt)
        content.put("negative_prompt", negativePrompt)

        val functionName = aiFunType().functionTag()
        // The two uploads run one after the other in this coroutine. The suffix is fixed to ".jpg"
        // to match the JPEG encoding above.
        val imageId = Bucket.uploadFile(
            functionTag = functionName,
            bytes = sourceByteArray.toByteArray(),
            suffix = ".jpg",
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )
        val maskId = Bucket.uploadFile(
            functionTag = functionName,
            bytes = maskByteArray.toByteArray(),
            suffix = ".jpg",
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )

        val contentBody = content.toString()
        // A single empty ID sends the request down the fallback. For example, with imageId "a1"
        // and maskId "", both bitmaps are still sent as raw bytes and "a1" is not used.
        if (imageId.isEmpty() || maskId.isEmpty()) {
            // Each file name takes its own System.currentTimeMillis() reading, so the two names
            // may carry different stamps.
            newMultipartList.add(
                MultipartBody.Part.createFormData(
                    "image",
                    "${System.currentTimeMillis()}_source.jpg",
                    RequestBody.create(
                        "app/octet-stream".toMediaTypeOrNull(),
                        sourceByteArray.toByteArray()
                    )
                )
            )
            newMultipartList.add(
                MultipartBody.Part.createFormData(
                    "mask",
                    "${System.currentTimeMillis()}_mask.jpg",
                    RequestBody.create(
                        "app/octet-stream".toMediaTypeOrNull(),
                        maskByteArray.toByteArray()
                    )
                )
            )

            // Without usable IDs the signed payload holds only pointId and consumeType, and the
            // images reach the server through the file parts above.
            val decryptSign = ServiceConfigs.getDecryptAndSign(
                cryptType, aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )

            newMultipartList.add(
                MultipartBody.Part.createFormData("decrypt", decryptSign.first)
            )
            newMultipartList.add(
                MultipartBody.Part.createFormData("sign", decryptSign.second)
            )
            newMultipartList.add(
                MultipartBody.Part.createFormData(
                    "content",
                    contentBody,
                )
            )
        } else {
            // Here the IDs take the place of the file parts, so the request body carries no image
            // bytes.
            val decryptSign = ServiceConfigs.getDecryptAndSign(
                cryptType, aiFunType(),
                "image" to imageId,
                "mask" to maskId,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )

            newMultipartList.add(
                MultipartBody.Part.createFormData("decrypt", decryptSign.first)
            )
            newMultipartList.add(
                MultipartBody.Part.createFormData("sign", decryptSign.second)
            )
            newMultipartList.add(
                MultipartBody.Part.createFormData(
                    "content",
                    contentBody,
                )
            )
        }

        return newMultipartList
    }

    override fun aiFunType() =
        AiFunAction.LOCAL_EDIT

}
