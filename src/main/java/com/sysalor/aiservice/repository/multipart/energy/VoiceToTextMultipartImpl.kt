/*
 * Builds the simplest voice-to-text multipart form: a timestamped fileName part, the audio file's
 * bytes as head_img, then decrypt and sign parts. Only pointId and consumeType are signed, and the
 * level string is chosen by aiServiceConfig.isVip.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.FileInputStream

/**
 * 语音识别
 *
 * @param filePath 语音文件本地路径
 */
class VoiceToTextMultipartImpl(
        var filePath: String,
        private var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        // 是否VIP
        val level = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // Only opening the stream runs on Dispatchers.IO. The read below runs on the caller's
        // dispatcher after withContext returns, and a missing file surfaces here as
        // FileNotFoundException.
        val inputStream = withContext(Dispatchers.IO) {
            FileInputStream(filePath)
        }

        // use closes the stream after readBytes, which loads the entire file into one array.
        val byteArray = inputStream.buffered().use { it.readBytes() }
        val fileName = System.currentTimeMillis().toString() + "_voice.mp4"

        /*
        fileName	是	String	随便传
          head_img	是	Multipartfile	语音文件
          decrypt	是	String	解密信息
          level	是	String	是否vip
          sign	是	string	sign
        */
        multipartList.add(
                MultipartBody.Part.createFormData(
                        "fileName",
                        fileName
                )
        )
        // The request body covers the full array, and the same fileName labels the head_img part.
        val reqFile =
                byteArray.toRequestBody("app/octet-stream".toMediaTypeOrNull(), 0, byteArray.size)
        multipartList.add(
                MultipartBody.Part.createFormData(
                        "head_img",
                        fileName, reqFile
                )
        )

        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                level, aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
        )
        // first becomes decrypt and second becomes sign; !! throws NullPointerException if either
        // is null.
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first!!))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second!!))

        return multipartList
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOICE_TO_TEXT

    }
}
