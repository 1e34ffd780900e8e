/*
 * Builds the multipart form for the VIDEO_REMOVE action. The video travels in one of three ways: a
 * string starting with "http" is signed as it stands, a local path is first uploaded through
 * Bucket and the returned string is signed, and if that upload returns an empty string the file
 * itself is attached as a plain part. All signed values pass through
 * ServiceConfigs.getDecryptAndSign, whose pair becomes the "decrypt" and "sign" parts.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class RemoveVideoMultipartImpl(
    private var videoPathOrUrl: String,
    private var config: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override fun aiFunType(): AiFunAction = AiFunAction.VIDEO_REMOVE

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val bodyParts = mutableListOf<MultipartBody.Part>()
        // The key depends only on the isVip flag and is passed as the first argument of
        // getDecryptAndSign.
        val msgKey =
            if (aiServiceConfig.isVip) "99" else "50"
        val tag = aiFunType().functionTag()
        // Only values in this list are signed; any raw file part added below stays outside the
        // signature.
        val entries: MutableList<Pair<String, Any>> =
            mutableListOf(
                "inpaintConfig" to config,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
        // "https" strings also match this prefix, so they skip the upload.
        if (videoPathOrUrl.startsWith("http")) {
            entries.add("videoFile" to videoPathOrUrl)
        } else {
            val bucketRes = Bucket.uploadFile(tag, videoPathOrUrl, ssAnalysisMap = ssAnalysisMap, options = options)
            // On this branch "videoFile" is never added to entries, so the signed payload holds
            // only the config, pointId and consumeType.
            if (bucketRes.isEmpty()) {
                // Bucket upload returned nothing: send the video file itself
                val videoFile = "videoFile"
                val videoFileRequestBody = File(videoPathOrUrl)
                    .asRequestBody("video/*".toMediaTypeOrNull())
                bodyParts.add(
                    MultipartBody.Part.createFormData(
                        videoFile,
                        videoPathOrUrl,
                        videoFileRequestBody
                    )
                )
            } else {
                entries.add("videoFile" to bucketRes)
            }
        }
        // The list is spread into varargs, keeping the insertion order.
        val decrypt = ServiceConfigs.getDecryptAndSign(msgKey, aiFunType(), *entries.toTypedArray())
        bodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt.first))
        bodyParts.add(MultipartBody.Part.createFormData("sign", decrypt.second))
        return bodyParts
    }
}
