/*
 * Builds the multipart form for a voice clone request. The audio path becomes a URL, used directly
 * when it starts with "http" and otherwise obtained through Bucket.uploadFile, and is signed with
 * pointId and consumeType. If the upload returns an empty URL, the local file is attached as an
 * "audiofile" part instead. The "decrypt", "sign" and "content" parts follow in that order.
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

class VoiceCloneMultipartImpl(
    var filePath: String,
    var configJson: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String,Any>?,
    var options: AiServiceOptions?
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val app = if (aiServiceConfig.isVip) "99" else "50"
        val list = mutableListOf<MultipartBody.Part>()
        val fileType = aiFunType().functionTag()
        val parameters = mutableListOf(
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // Stays empty only when the upload failed, which is how the check below decides whether to
        // sign audiofile.
        var url = ""
        if (filePath.startsWith("http")) {
            url = filePath
        } else {
            url = Bucket.uploadFile(fileType, filePath, ssAnalysisMap = ssAnalysisMap, options = options)
            if (url.isEmpty()) {
                // Upload failed: send the local file itself as a form part
                val fileType = "audio/*".toMediaType()
                val file = File(filePath)
                val requestBody: RequestBody = file.asRequestBody(fileType)
                val part = MultipartBody.Part.createFormData("audiofile", filePath, requestBody)
                list.add(part)
            }
        }
        if (url.isNotEmpty()) {
            parameters.add("audiofile" to url)
        }
        val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(
            app,
            aiFunType(),
            *parameters.toTypedArray()
        )
        val decryptPart: MultipartBody.Part = MultipartBody.Part.createFormData("decrypt", decrypt)
        list.add(decryptPart)
        val signPart: MultipartBody.Part = MultipartBody.Part.createFormData("sign", sign)
        list.add(signPart)
        // configJson goes out as the "content" part outside the signed values. Exceptions from
        // upload or signing propagate to the caller.
        val translateConfig: MultipartBody.Part = MultipartBody.Part.createFormData("content", configJson)
        list.add(translateConfig)
        return list
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOICE_CLONE
    }
}
