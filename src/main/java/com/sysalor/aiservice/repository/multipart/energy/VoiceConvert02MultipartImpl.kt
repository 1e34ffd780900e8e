/*
 * Builds the multipart form for a voice-to-text request from a local audio file. The file is read
 * fully into memory and sent as the head_img part, after a timestamped fileName part and before
 * decrypt and sign parts from ServiceConfigs.getDecryptAndSign. The signed fields are a fixed
 * platFormId plus lang, seconds, pointId and consumeType, and the level string depends on
 * aiServiceConfig.isVip.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * 语音识别02
 *
 * @param filePath 语音文件本地路径
 */
class VoiceConvert02MultipartImpl(
        var filePath: String,
        var lang: String,
        private var seconds: String,
        var aiServiceConfig: AiServiceConfig
) : Multipart {
    /**
     * Throws FileNotFoundException when filePath cannot be opened. Parts come out in the order
     * fileName, head_img, decrypt, sign, and each call rereads the file and takes a new timestamp.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        // 是否VIP
        val level = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val inputStream = FileInputStream(filePath)
        // use closes the buffered wrapper and with it the FileInputStream, while readBytes holds
        // the whole file in one array.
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
        // The body spans the whole array, from offset 0 to byteArray.size, and the head_img part
        // reuses fileName as its filename.
        val reqFile =
                byteArray.toRequestBody("app/octet-stream".toMediaTypeOrNull(), 0, byteArray.size)
        multipartList.add(
                MultipartBody.Part.createFormData(
                        "head_img",
                        fileName, reqFile
                )
        )

        // platFormId 固定传“OpenAIChatGPT-transcriptions”

        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                level, aiFunType(),
               "platFormId" to  "OpenAIChatGPT-transcriptions",
         "lang" to  lang,
                "pointId" to  aiServiceConfig.pointId,
                "seconds" to  seconds,
                "consumeType" to  aiServiceConfig.consumeType
        )
        // first becomes the decrypt part and second the sign part; !! throws NullPointerException
        // if either is null.
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first!!))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second!!))

        return multipartList
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOICE_TO_TEXT

    }
}
