/*
 * Builds the multipart request for the MUSIC_TO_LYRIC function from one audio path and an optional
 * seconds value. A path that starts with "http" is used as its URL; any other path is uploaded
 * through Bucket.uploadFile, and an empty result sends the audio as a file part under "head_img"
 * instead. seconds is added to the signed parameters only when it is non-empty. The list always
 * ends with "decrypt" and then "sign".
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * seconds defaults to an empty string, and an empty value keeps it out of the signed parameters in
 * both branches.
 */
class MusicToLyricMultipartImpl(
    var filePath: String,
    var seconds: String = "",
    private val aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {

        // Passed first to getDecryptAndSign: "99" for a VIP config, "50" otherwise.
        val level = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()


        // The upload is always given ".mp3" as the extension, whatever the local file's real
        // extension is.
        var imgUrl = if (filePath.startsWith("http")) {
            filePath
        } else {
            Bucket.uploadFile(
                aiFunType().functionTag(),
                filePath,
                ".mp3",
                ssAnalysisMap,
                options
            )
        }

        // 本地文件
        if (imgUrl.isEmpty()) {
            val headImg = File(filePath)
            val requestFile = RequestBody.create("audio/*".toMediaTypeOrNull(), headImg)
            val bodyLocal: MultipartBody.Part =
                MultipartBody.Part.createFormData("head_img", filePath, requestFile)
            list.add(bodyLocal)
            val pair = if (seconds.isNotEmpty()) {
                ServiceConfigs.getDecryptAndSign(
                    level,
                    aiFunType(),
                    Pair("seconds", seconds),
                    Pair("pointId", aiServiceConfig.pointId),
                    Pair("consumeType", aiServiceConfig.consumeType)
                )
            } else {
                ServiceConfigs.getDecryptAndSign(
                    level,
                    aiFunType(),
                    Pair("pointId", aiServiceConfig.pointId),
                    Pair("consumeType", aiServiceConfig.consumeType)
                )
            }
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        } else { // 网络文件
            // The URL is signed under "head_img" and no file part is added, so this branch returns
            // exactly two parts.
            val pair = if (seconds.isNotEmpty()) {
                ServiceConfigs.getDecryptAndSign(
                    level,
                    aiFunType(),
                    Pair("seconds", seconds),
                    Pair("head_img", imgUrl),
                    Pair("pointId", aiServiceConfig.pointId),
                    Pair("consumeType", aiServiceConfig.consumeType)
                )
            } else {
                ServiceConfigs.getDecryptAndSign(
                    level,
                    aiFunType(),
                    Pair("head_img", imgUrl),
                    Pair("pointId", aiServiceConfig.pointId),
                    Pair("consumeType", aiServiceConfig.consumeType)
                )
            }
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        }
        return list
    }

    /**
     * Also supplies the functionTag() that labels the upload.
     */
    override fun aiFunType() = AiFunAction.MUSIC_TO_LYRIC
}
