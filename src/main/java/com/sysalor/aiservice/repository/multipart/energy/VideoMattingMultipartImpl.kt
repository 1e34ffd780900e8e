/*
 * Builds the multipart form for a video matting request. The video goes either as a URL among the
 * signed parameters or, if uploading the local file yields no URL, as a raw file part. pointId and
 * consumeType are always signed, and the resulting "decrypt" and "sign" parts follow any file
 * part. Failures in upload or signing are not caught here.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class VideoMattingMultipartImpl(
    private val videoPathOrUrl: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String,Any>?,
    var options: AiServiceOptions?
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // isVip true gives app "99" and false gives "50".
        val app = if (aiServiceConfig.isVip) "99" else "50"
        val list = mutableListOf<MultipartBody.Part>()
        val fileType = aiFunType().functionTag()
        val parameters = mutableListOf(
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // A value starting with "http", which includes "https", is signed as a URL without
        // uploading.
        if (videoPathOrUrl.startsWith("http")) {
            parameters.add("videoFile" to videoPathOrUrl)
        } else {
            val url = Bucket.uploadFile(fileType, videoPathOrUrl, ssAnalysisMap = ssAnalysisMap, options = options)
            // An empty URL means the upload gave nothing. videoFile then stays out of the signed
            // parameters, and the file is attached under that field name with the full local path
            // as its filename.
            if (url.isEmpty()) {
                // Upload failed: send the local file itself as a form part
                val fileType = "video/*".toMediaType()
                val file = File(videoPathOrUrl)
                val requestBody: RequestBody = file.asRequestBody(fileType)
                val part = MultipartBody.Part.createFormData("videoFile", videoPathOrUrl, requestBody)
                list.add(part)
            } else {
                parameters.add("videoFile" to url)
            }
        }
        val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
            app,
            aiFunType(),
            *parameters.toTypedArray()
        )
        val decryptPart = MultipartBody.Part.createFormData("decrypt", decrypt)
        list.add(decryptPart)
        val signPart = MultipartBody.Part.createFormData("sign", sign)
        list.add(signPart)
        return list
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VIDEO_MATTING
    }
}
