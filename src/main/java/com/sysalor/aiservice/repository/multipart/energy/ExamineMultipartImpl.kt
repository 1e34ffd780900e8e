/*
 * Builds the multipart form for the examine request, choosing one of three payloads in order of
 * preference. Non-empty content is sent as it is, with a signature. Otherwise the file at filePath
 * is uploaded to the bucket and only its URL goes to the signer. If that upload returns an empty
 * URL, the raw file bytes are attached instead. Every path includes decrypt and sign parts from
 * ServiceConfigs.getDecryptAndSign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ExamineMultipartImpl constructor(
    var filePath: String,
    var content: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, @JvmSuppressWildcards Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // VIP accounts pass "99" and all others "50" as the first signing argument, and all three
        // paths below use this same value.
        val thumbPrice = if (aiServiceConfig.isVip) "99" else "50"

        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        // Content takes precedence: when it is non-empty, filePath is never read or uploaded, and
        // only pointId and consumeType are signed.
        if (content.isNotEmpty()) {
            val ossConfig = ServiceConfigs.getDecryptAndSign(
                thumbPrice,
                aiFunType(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )

            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", ossConfig.first))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", ossConfig.second))
            multipartBodyParts.add(MultipartBody.Part.createFormData("content", content))
            return multipartBodyParts
        }

        // The upload runs only when content is empty; an empty returned URL counts as failure and
        // selects the byte fallback below.
        val url = Bucket.uploadFile(
            aiFunType().functionTag(),
            filePath,
            FileUtil.getFileExtension(filePath),
            ssAnalysisMap,
            options
        )
        if (url.isNotEmpty()) {
            // The uploaded URL is passed to the signer under head_img, and no separate head_img
            // part is added on this path.
            val ossConfig = ServiceConfigs.getDecryptAndSign(
                thumbPrice,
                aiFunType(),
                "head_img" to url,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", ossConfig.first))
            multipartBodyParts.add(MultipartBody.Part.createFormData("sign", ossConfig.second))
            return multipartBodyParts
        }

        // Upload failed: send the file bytes directly
        val inputStream = withContext(Dispatchers.IO) {
            // Only opening the stream is moved to the IO dispatcher; a missing file throws
            // FileNotFoundException here, which reaches the caller.
            FileInputStream(filePath)
        }
        // use closes the buffered stream, and with it the file, once the whole file has been read
        // into memory.
        val imageBytes: ByteArray = inputStream.buffered().use { it.readBytes() }
        val fileName =
            "${System.currentTimeMillis()}_examine${FileUtil.getFileExtension(filePath) ?: ".webp"}"
        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "fileName",
                fileName
            )
        )
        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                imageBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())
            )
        )
        // Unlike the URL path, no head_img pair is signed here; the image travels as its own
        // binary part instead.
        val ossConfig = ServiceConfigs.getDecryptAndSign(
            thumbPrice,
            aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", ossConfig.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", ossConfig.second))

        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.EXAMINE
    }
}
