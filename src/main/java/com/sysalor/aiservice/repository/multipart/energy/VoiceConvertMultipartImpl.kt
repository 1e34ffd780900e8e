/*
 * Builds the multipart form for a voice-to-text request whose extra settings arrive as a JSON
 * string. The audio file is read into memory and sent as head_img after a timestamped fileName
 * part. When config parses, its raw text is also sent as a content part between those two.
 * platFormId and seconds come from the parsed JSON and are signed with pointId and consumeType,
 * and decrypt and sign parts close the list.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * 语音识别
 *
 * @param filePath 语音文件本地路径
 */
class VoiceConvertMultipartImpl(
        var filePath: String,
        private var config: String,
        var aiServiceConfig: AiServiceConfig
) : Multipart {
    /**
     * Throws FileNotFoundException when filePath cannot be opened. The file is read before config
     * is examined, so a bad path fails even when config is valid.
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
        val reqFile =
                byteArray.toRequestBody("app/octet-stream".toMediaTypeOrNull(), 0, byteArray.size)
        // There are three outcomes. A non-empty config that parses adds the content part and
        // yields the parsed object. An empty config yields an empty object and no content part.
        // Text that fails to parse throws inside JSONObject(config) before the add, so the catch
        // prints the trace and also yields an empty object with no content part. For example,
        // {"platFormId":"p","seconds":12} signs p and "12", because optString turns the number
        // into text, while malformed text signs both as "".
        val jsonObject = try {
            if (config.isNotEmpty()) {
                val jsonObject = JSONObject(config)
                multipartList.add(
                        MultipartBody.Part.createFormData(
                                "content",
                                config
                        )
                )
                jsonObject
            } else {
                JSONObject()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
        multipartList.add(
                MultipartBody.Part.createFormData(
                        "head_img",
                        fileName, reqFile
                )
        )

        // platFormId 与 seconds 取自 config，缺省为空字符串
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                level, aiFunType(), "platFormId" to jsonObject.optString("platFormId", ""),
                "pointId" to aiServiceConfig.pointId, "seconds" to jsonObject.optString("seconds", ""),
                "consumeType" to aiServiceConfig.consumeType
        )
        // !! throws NullPointerException if getDecryptAndSign returns a null decrypt or sign
        // value.
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first!!))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second!!))

        return multipartList
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOICE_TO_TEXT

    }
}
