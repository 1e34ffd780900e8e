/*
 * Builds the multipart form for a speech-to-text request. The first part carries the audio file at
 * audioPath. Two more parts carry the pair returned by ServiceConfigs.getDecryptAndSign, which
 * receives the recognition options, aiServiceConfig's pointId and consumeType, and a platform
 * chosen from aiServiceConfig.isVip.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 语音转文字
 */
class AudioToTextMultipartImpl(
    private val audioPath: String,
    private val useItn: Boolean = false,
    private val dirtFilter: Boolean = false,
    private val captionType: String = "auto",
    private val usePunc: Boolean = false,
    private val language: String,
    var aiServiceConfig: AiServiceConfig,
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // This is read on each call, so changing the mutable aiServiceConfig between calls changes
        // the platform: "99" when isVip is true, "50" otherwise.
        val platform = if (aiServiceConfig.isVip) "99" else "50"

        val parts: MutableList<MultipartBody.Part> = mutableListOf()

        // The file is wrapped here, not read; OkHttp reads its contents when the request body is
        // written, so a missing file only fails at send time.
        val body = RequestBody.create("audio/*".toMediaTypeOrNull(), File(audioPath))
        // The full audioPath, directories included, is sent as the filename of this part.
        parts.add(MultipartBody.Part.createFormData("head_img", audioPath, body))

        // Booleans go in as "true" or "false". Every option is passed only through this call,
        // never as a plain form field.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            platform = platform,
            aiFunAction = aiFunType(),
            "use_itn" to useItn.toString(),
            "dirt_filter" to dirtFilter.toString(),
            "caption_type" to captionType,
            "use_punc" to usePunc.toString(),
            "language" to language,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return parts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.AUDIO_TO_TEXT
    }
}
