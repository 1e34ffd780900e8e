/*
 * Builds the multipart form parts for an image-enhancement request from an image file on disk. The
 * file's bytes are read once and passed to Bucket.uploadFile, and the string it returns decides
 * the request shape. If the string is empty, the raw bytes travel inline as form parts. If not,
 * the string goes into the signed parameters instead. In both branches
 * ServiceConfigs.getDecryptAndSign turns the parameters into a pair, and the pair becomes the
 * decrypt and sign parts.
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
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

// 画质增强请求参数构造
class Enhance3MultipartImpl(
    var path: String,
    private val handlerType: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    /**
     * A missing path makes FileInputStream throw FileNotFoundException, which propagates to the
     * caller before any upload or part is made.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> = mutableListOf()
        // The VIP flag picks one of two fixed strings for the first argument of getDecryptAndSign.
        // It is separate from aiServiceConfig.pointId, which is sent inside the signed parameters
        // as well.
        val pointId = if (aiServiceConfig.isVip) "99" else "50"

        // The whole file is loaded into memory, and use closes the stream even when reading fails.
        // The same array feeds both the upload and the inline fallback.
        val bytes = FileInputStream(File(path)).buffered().use { it.readBytes() }

        val url = Bucket.uploadFile(aiFunType().functionTag(), bytes, options, ssAnalysisMap)
        if (url.isEmpty()) {
            // 上传地址为空时直接提交图片数据
            val name = "${System.currentTimeMillis()}_cutout.jpg"
            // The millisecond-based name is sent twice: as its own imageFileName field and as the
            // filename of the imageFile part.
            parts.add(MultipartBody.Part.createFormData("imageFileName", name))
            val body = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), bytes)
            parts.add(MultipartBody.Part.createFormData("imageFile", name, body))
            // The inline branch signs no imageFile entry, because the image is already in the
            // body.
            val map = ServiceConfigs.getDecryptAndSign(
                pointId, aiFunType(),
                "handle_type" to handlerType,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", map.first))
            parts.add(MultipartBody.Part.createFormData("sign", map.second))
            return parts
        } else {
            val map = ServiceConfigs.getDecryptAndSign(
                pointId, aiFunType(),
                "handle_type" to handlerType,
                "imageFile" to url,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", map.first))
            parts.add(MultipartBody.Part.createFormData("sign", map.second))
            // The shared temp folder is cleared only on this URL branch, after the signing; the
            // inline branch returns without clearing it.
            FileUtil.clearFolder(AIServiceLib.getTempFolder())
            return parts
        }
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_ENHANCE
    }
}
