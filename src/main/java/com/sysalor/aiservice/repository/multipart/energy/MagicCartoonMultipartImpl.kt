/*
 * Builds the multipart form for the magic cartoon request from one bitmap. The image is compressed
 * to WEBP at quality 100 and uploaded through Bucket. A non-empty URL is signed together with
 * showType, pointId and consumeType. An empty one sends the bytes as a head_img file part, and
 * signing then covers the other three fields only. The decrypt and sign values from
 * ServiceConfigs.getDecryptAndSign always end the list.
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
 * showType defaults to "1" and is part of the signed payload in both branches.
 */
class MagicCartoonMultipartImpl(
    var bitmap: Bitmap,
    var showType: String = "1",
    private var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        // Chosen only from isVip and passed as the first argument of getDecryptAndSign, apart from
        // aiServiceConfig.pointId inside the payload.
        val pointId = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()

        val imageOS = ByteArrayOutputStream()
        // The bitmap is sent at its own size; no rounding or scaling happens before compression.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, imageOS)

        // The same byte array is reused for the file part if this upload yields an empty URL.
        val url = Bucket.uploadFile(
            functionTag = aiFunType().functionTag(),
            bytes = imageOS.toByteArray(),
            suffix = ".jpg",
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )
        if (url.isEmpty()) {
            // oss 获取文件 url 失败，使用文件上传模式
            val imageFileName = "${System.currentTimeMillis()}${"_magic_cartoon"}.jpg"
            // imageFileName and the file part's filename are one shared string built from the
            // current time in milliseconds.
            val requestFile = imageOS.toByteArray()
                .toRequestBody("app/octet-stream".toMediaTypeOrNull())
            list.add(MultipartBody.Part.createFormData("imageFileName", imageFileName))
            list.add(MultipartBody.Part.createFormData("head_img", imageFileName, requestFile))

            val dsPair = ServiceConfigs.getDecryptAndSign(
                pointId,
                aiFunType(),
                Pair("showType", showType),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType),
            )

            list.add(MultipartBody.Part.createFormData("decrypt", dsPair.first))
            list.add(MultipartBody.Part.createFormData("sign", dsPair.second))
        } else {
            // head_img carries the URL here, the same key that names the file part in the
            // upload-failed branch.
            val dsPair = ServiceConfigs.getDecryptAndSign(
                pointId,
                aiFunType(),
                Pair("showType", showType),
                Pair("head_img", url),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType),
            )

            list.add(MultipartBody.Part.createFormData("decrypt", dsPair.first))
            list.add(MultipartBody.Part.createFormData("sign", dsPair.second))
        }

        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.MAGIC_CARTOON
}
