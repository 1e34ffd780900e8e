/*
 * Builds the multipart form for a video translation request. A local video is uploaded with its
 * file extension as suffix, and the resulting or given URL is signed together with pointId and
 * consumeType. An empty URL sends the file itself as a "videoFile" part and signs only the two
 * config values. The "content" part carrying configJson is always added last. Any exception makes
 * the method return an empty list instead of propagating.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class VideoTranslateMultipartImpl(
    private val videoPath: String,
    private val configJson: String,
    private val aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String,Any>?,
    private val options: AiServiceOptions?
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        // An empty result means something threw, since success always holds at least decrypt, sign
        // and content. getOrElse returns a fresh empty list, dropping any parts already added to
        // list.
        return kotlin.runCatching {
            val app = if (aiServiceConfig.isVip) "99" else "50"
            val fileUrl = if (videoPath.startsWith("http")) {
                videoPath
            } else {
                val fileType = aiFunType().functionTag()
                val fileExtension = FileUtil.getFileExtension(videoPath)
                Bucket.uploadFile(fileType, videoPath, suffix = fileExtension, ssAnalysisMap = ssAnalysisMap, options = options)
            }
            // An empty URL means the upload gave nothing. Part order then becomes videoFile,
            // decrypt, sign, content, and videoFile is not among the signed values.
            if (fileUrl.isEmpty()) {
                // upload video
                val file = File(videoPath)
                val requestBody: RequestBody = file.asRequestBody("video/*".toMediaType())
                val part: MultipartBody.Part = MultipartBody.Part.createFormData("videoFile", videoPath, requestBody)
                list.add(part)
                val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
                    app,
                    aiFunType(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType
                )
                list.add(MultipartBody.Part.createFormData("decrypt", decrypt))
                list.add(MultipartBody.Part.createFormData("sign", sign))
            } else {
                // no upload video
                val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
                    app,
                    aiFunType(),
                    "videoFile" to fileUrl,
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType
                )
                list.add(MultipartBody.Part.createFormData("decrypt", decrypt))
                list.add(MultipartBody.Part.createFormData("sign", sign))
            }
            // configJson is sent as plain form data and is not passed to getDecryptAndSign.
            val translateConfig: MultipartBody.Part = MultipartBody.Part.createFormData("content", configJson)
            list.add(translateConfig)
            list
        }.getOrElse { mutableListOf() }
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VIDEO_TRANSLATE
    }
}
