/*
 * Builds the form parts for one separation job. It chooses between a remote URL and a local file,
 * then appends the decrypt and sign fields computed over the point and consume values and, when
 * present, the URL.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Vocal/accompaniment separation: a remote audio URL is signed as audioUrl; a local file goes as the
 * "audiofile" part.
 */
class AudioSeparateMultipartImpl(
    private val audioPath: String,
    private val audioUrl: String,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        // These pairs feed only the signed fields and are never sent as plain form parts.
        val pairs = mutableListOf("pointId" to aiServiceConfig.pointId, "consumeType" to aiServiceConfig.consumeType)
        // A non-empty URL wins over a path; with both empty, only decrypt and sign are sent.
        if (audioUrl.isNotEmpty()) {
            pairs.add("audioUrl" to audioUrl)
        } else if (audioPath.isNotEmpty()) {
            val body = File(audioPath).asRequestBody(FileUtil.getMimeType(audioPath).toMediaType())
            parts.add(MultipartBody.Part.createFormData("audiofile", File(audioPath).name, body))
        }
        // The spread passes the pairs in list order, so audioUrl, when present, comes after
        // pointId and consumeType.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(if (aiServiceConfig.isVip) "99" else "50", aiFunType(), *pairs.toTypedArray())
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return parts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.NOISE_SEPARATOR
}
