/*
 * Builds the multipart form for SMART_MOSAIC. The local file is read whole into memory, its bytes
 * are uploaded through Bucket under the given suffix, and the returned URL is signed together with
 * the forced flag, pointId and consumeType. Region is sent as a plain part that is not signed. An
 * empty upload result throws before anything is signed, while on success the library temp folder
 * is cleared before the parts are returned.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import okhttp3.MultipartBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

internal class SmartMosaicMultipartImpl(
    var filePath: String,
    var region: String,
    var forced: Boolean,
    var suffix: String = ".mp4",
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override fun aiFunType(): AiFunAction = AiFunAction.SMART_MOSAIC

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val bodyParts = mutableListOf<MultipartBody.Part>()
        val msgKey =
            if (aiServiceConfig.isVip) "99" else "50"
        // The whole file is held in memory before upload, so memory use grows with file size.
        val bos = filePath.fileToByteArrayOutputStream()
        val bucketFunTag = aiFunType().functionTag()
        val videoUrl = Bucket.uploadFile(bucketFunTag, bos.toByteArray(), suffix, ssAnalysisMap, options)
        // Callers get an exception rather than a request that has no video URL.
        if (videoUrl.isEmpty()) {
            throw Exception("bucket upload fail")
        }
        // The flag is signed as the text "true" or "false".
        val decrypt = ServiceConfigs.getDecryptAndSign(
            msgKey, aiFunType(),
            "videoUrl" to videoUrl,
            "forced" to "$forced",
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        bodyParts.add(MultipartBody.Part.createFormData("region", region))
        bodyParts.add(MultipartBody.Part.createFormData("decrypt", decrypt.first))
        bodyParts.add(MultipartBody.Part.createFormData("sign", decrypt.second))
        // This runs only on the success path; if the upload fails, the throw above leaves the temp
        // folder as it is.
        FileUtil.clearFolder(AIServiceLib.getTempFolder())
        return bodyParts
    }

    /**
     * Copies the file into a new in-memory stream in 2048-byte chunks.
     */
    private fun String.fileToByteArrayOutputStream(): ByteArrayOutputStream {
        val file = File(this)
        val fis = FileInputStream(file)
        val bos = ByteArrayOutputStream()

        val buffer = ByteArray(2048)
        var length: Int
        // read returns -1 at end of file; any other value is the number of bytes just filled,
        // which may be fewer than 2048 on the last chunk.
        while (fis.read(buffer).also { length = it } != -1) {
            bos.write(buffer, 0, length)
        }

        fis.close()
        return bos
    }
}
