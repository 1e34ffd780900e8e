/*
 * Builds the multipart form for the local repair request from a source image and a mask. Each
 * bitmap is resized so both sides divide by 8, compressed to WEBP at quality 100, and uploaded
 * through Bucket. If both uploads return URLs, the URLs travel only inside the payload given to
 * ServiceConfigs.getDecryptAndSign. Otherwise both images' raw bytes are attached as file parts,
 * and only pointId and consumeType are signed. In either case the returned pair fills the decrypt
 * and sign fields.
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

/**
 * source and mask are var because getMultipartBodyParts replaces them with their scaled copies;
 * the remaining fields go straight into the upload and signing calls.
 */
class LocalRepairMultipartImpl(
    private var source: Bitmap,
    private var mask: Bitmap,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()

        // Chosen only from isVip and passed as the first argument of getDecryptAndSign, separate
        // from aiServiceConfig.pointId, which goes into the signed payload.
        val pointId = if (aiServiceConfig.isVip) "99" else "50"

        // Round both images up to a multiple of 8 on each side
        val sWidth = (source.width / 8 + if (source.width % 8 == 0) 0 else 1) * 8
        // Example: a width of 1001 gives 1001 / 8 = 125 with remainder 1, so one is added and 126
        // * 8 = 1008; a width of 1000 stays 1000.
        val sHeight = (source.height / 8 + if (source.height % 8 == 0) 0 else 1) * 8
        // Scaling stretches the image slightly, with no filtering, rather than padding it; because
        // the field is overwritten, a later call starts from the already rounded size and keeps
        // it.
        source = Bitmap.createScaledBitmap(source, sWidth, sHeight, false)
        val sourceOS = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.WEBP, 100, sourceOS)

        // The mask is rounded independently, so it matches the source size only if both bitmaps
        // started within the same multiple of 8.
        val mWidth = (mask.width / 8 + if (mask.width % 8 == 0) 0 else 1) * 8
        val mHeight = (mask.height / 8 + if (mask.height % 8 == 0) 0 else 1) * 8
        mask = Bitmap.createScaledBitmap(mask, mWidth, mHeight, false)
        val maskOS = ByteArrayOutputStream()
        mask.compress(Bitmap.CompressFormat.WEBP, 100, maskOS)

        // Both uploads run one after the other before either result is checked, so the mask is
        // still uploaded when the source upload fails.
        val sourceUrl = Bucket.uploadFile(
            functionTag = aiFunType().functionTag(),
            bytes = sourceOS.toByteArray(),
            suffix = ".webp",
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )
        val maskUrl = Bucket.uploadFile(
            functionTag = aiFunType().functionTag(),
            bytes = maskOS.toByteArray(),
            suffix = ".webp",
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )

        // An empty URL from either upload sends both images as bytes, even if the other upload
        // succeeded.
        if (sourceUrl.isEmpty() || maskUrl.isEmpty()) {
            // oss 获取文件 url 失败，使用文件上传模式
            sourceOS.let {
                val imageFileName = "${System.currentTimeMillis()}_retouch.webp"
                list.add(MultipartBody.Part.createFormData("imageFileName", imageFileName))

                val requestFile = it.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
                list.add(MultipartBody.Part.createFormData("base64", imageFileName, requestFile))
            }

            maskOS.let {
                val imageFileName = "${System.currentTimeMillis()}_retouch.webp"
                list.add(MultipartBody.Part.createFormData("maskImageFileName", imageFileName))

                val requestFile = it.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
                list.add(MultipartBody.Part.createFormData("maskBase64", imageFileName, requestFile))
            }

            // In this branch the signed payload carries no image reference; the images travel only
            // as the file parts above.
            val dsPair = ServiceConfigs.getDecryptAndSign(
                pointId,
                aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )

            list.add(MultipartBody.Part.createFormData("decrypt", dsPair.first))
            list.add(MultipartBody.Part.createFormData("sign", dsPair.second))

        } else {
            // The uploaded URLs replace the image bytes here, under the same keys base64 and
            // maskBase64 that name the file parts in the other branch.
            val dsPair = ServiceConfigs.getDecryptAndSign(
                pointId,
                aiFunType(),
                "base64" to sourceUrl,
                "maskBase64" to maskUrl,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )

            list.add(MultipartBody.Part.createFormData("decrypt", dsPair.first))
            list.add(MultipartBody.Part.createFormData("sign", dsPair.second))
        }

        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.LOCAL_REPAIR
}
