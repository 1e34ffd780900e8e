/*
 * Builds the multipart request for the MUSIC_COVER function from two audio inputs, a source and a
 * reference. A path that starts with "http" is used as its URL as is; any other path goes through
 * Bucket.uploadFile, and an empty result means that audio must be sent as a file. The four
 * combinations of empty and non-empty URLs decide which audio goes as a file part and which goes
 * as a URL inside the signed parameters. Every branch ends with a "decrypt" part and then a "sign"
 * part, so the list holds two to four parts.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * ssAnalysisMap and options are handed to each upload call. They are vars, so the values set
 * before getMultipartBodyParts runs are the ones used.
 */
class MusicCoverMultipartImpl(
    private val srcPath: String,
    private val refPath: String,
    private val aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // The tier code is passed first to getDecryptAndSign: "99" for a VIP config, "50"
        // otherwise.
        val level = if (aiServiceConfig.isVip) "99" else "50"
        val list = mutableListOf<MultipartBody.Part>()

        // The source upload is called before the reference upload, and both use this function's
        // tag.
        var srcUrl = if (srcPath.startsWith("http")) {
            srcPath
        } else {
            Bucket.uploadFile(
                aiFunType().functionTag(),
                srcPath,
                FileUtil.getFileExtension(srcPath),
                ssAnalysisMap,
                options
            )
        }

        var refUrl = if (refPath.startsWith("http")) {
            refPath
        } else {
            Bucket.uploadFile(
                aiFunType().functionTag(),
                refPath,
                FileUtil.getFileExtension(refPath),
                ssAnalysisMap,
                options
            )
        }

        if (srcUrl.isEmpty() && refUrl.isEmpty()) {
            val srcAudio = File(srcPath)
            val requestSrcFile = RequestBody.create("audio/*".toMediaTypeOrNull(), srcAudio)
            val bodySrc: MultipartBody.Part =
                MultipartBody.Part.createFormData("srcAudio", srcPath, requestSrcFile)
            list.add(bodySrc)

            val refAudio = File(refPath)
            val requestRefFile = RequestBody.create("audio/*".toMediaTypeOrNull(), refAudio)
            val bodyRef: MultipartBody.Part =
                MultipartBody.Part.createFormData("refAudio", refPath, requestRefFile)
            list.add(bodyRef)

            // The first value of the pair fills the "decrypt" part and the second fills the "sign"
            // part.
            val pair = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        } else if (srcUrl.isNotEmpty() && refUrl.isEmpty()) {
            val refAudio = File(refPath)
            val requestRefFile = RequestBody.create("audio/*".toMediaTypeOrNull(), refAudio)
            val bodyRef: MultipartBody.Part =
                MultipartBody.Part.createFormData("refAudio", refPath, requestRefFile)
            list.add(bodyRef)

            val pair = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                Pair("srcAudio", srcUrl),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        } else if (srcUrl.isEmpty() && refUrl.isNotEmpty()) {
            val srcAudio = File(srcPath)
            val requestSrcFile = RequestBody.create("audio/*".toMediaTypeOrNull(), srcAudio)
            val bodySrc: MultipartBody.Part =
                MultipartBody.Part.createFormData("srcAudio", srcPath, requestSrcFile)
            list.add(bodySrc)

            val pair = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                Pair("refAudio", refUrl),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        } else {
            val pair = ServiceConfigs.getDecryptAndSign(
                level,
                aiFunType(),
                Pair("srcAudio", srcUrl),
                Pair("refAudio", refUrl),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decrypt: MultipartBody.Part =
                MultipartBody.Part.createFormData("decrypt", pair.first)
            list.add(decrypt)
            val sign: MultipartBody.Part = MultipartBody.Part.createFormData("sign", pair.second)
            list.add(sign)
        }
        return list
    }

    /**
     * Its functionTag() also labels the uploads of both files.
     */
    override fun aiFunType() = AiFunAction.MUSIC_COVER
}
