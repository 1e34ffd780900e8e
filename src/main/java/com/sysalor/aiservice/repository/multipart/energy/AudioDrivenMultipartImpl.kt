/*
 * Builds the form parts for one audio-driven job. Two file parts come first, followed by the
 * decrypt and sign fields that ServiceConfigs.getDecryptAndSign derives from the tier, the
 * function type and the point and consume settings.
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

/** Audio-driven portrait ("digital human"): the image and the audio go as the "imagefile" and "audiofile" parts. */
class AudioDrivenMultipartImpl(
    private val imagePath: String,
    private val audioPath: String,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        // Each file goes as it is on disk, typed by FileUtil.getMimeType from its path and named
        // by its file name, with the image always before the audio.
        for ((name, path) in listOf("imagefile" to imagePath, "audiofile" to audioPath)) {
            val body = File(path).asRequestBody(FileUtil.getMimeType(path).toMediaType())
            parts.add(MultipartBody.Part.createFormData(name, File(path).name, body))
        }
        // The tier code depends only on isVip; the returned pair holds the decrypt value first and
        // the sign second.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            if (aiServiceConfig.isVip) "99" else "50", aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // Only the decrypt and sign fields carry pointId and consumeType; neither is sent as a
        // plain part.
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return parts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.AUDIO_DRIVEN
}
