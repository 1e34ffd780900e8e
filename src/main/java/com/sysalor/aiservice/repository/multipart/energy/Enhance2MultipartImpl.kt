/*
 * Builds the form parts for image enhancement from a content Uri. The bytes are read as stored,
 * without re-encoding, and offered to Bucket.uploadFile first. A non-empty key is signed as
 * imageFile and the temp folder is cleared. An empty key makes the bytes travel as an imageFile
 * part next to a timestamped name. handlerType is signed as handle_type in both branches.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.net.Uri

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil

import java.io.FileNotFoundException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/***
 * 画质增强2.0
 */
class Enhance2MultipartImpl(
    private val imageUri: Uri,
    private val handlerType: String,
    var aiServiceConfig: AiServiceConfig,
    private val ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {

    /**
     * ContentResolver.openInputStream throws FileNotFoundException when the Uri cannot be opened,
     * and nothing here catches it.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        val userType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        // openInputStream may return null, in which case bytes stays null and null is what
        // uploadFile receives.
        val inputStream = AIServiceLib.context.contentResolver.openInputStream(imageUri)
        // use closes the buffered stream once all bytes are read, even if reading throws.
        val bytes = inputStream?.buffered()?.use { it.readBytes() }

        // 上传图片到桶，并返回图片的key
        val fileKey = Bucket.uploadFile(
            aiFunType().functionTag(),
            bytes,
            options,
            ssAnalysisMap
        )

        // Reached whenever uploadFile returns an empty key, including when bytes was null.
        if (fileKey.isEmpty()) {
            // 上传失败时直接在请求中附带图片
            // 插入图片的名称
            val imageName = "${System.currentTimeMillis()}_cutout.jpg"
            parts.add(MultipartBody.Part.createFormData("imageFileName", imageName))
            // 插入图片
            val requestBody = bytes?.let {
                RequestBody.create(
                    "app/octet-stream".toMediaTypeOrNull(), it
                )
            }
            if (requestBody != null) {
                parts.add(MultipartBody.Part.createFormData("imageFile", imageName, requestBody))
            }

            // The Kotlin value handlerType is sent under the key "handle_type".
            val pair = ServiceConfigs.getDecryptAndSign(
                userType,
                aiFunType(),
                "handle_type" to handlerType,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", pair.first))
            parts.add(MultipartBody.Part.createFormData("sign", pair.second))
        } else {
            // The bucket key takes the name "imageFile", the same name the inline branch uses for
            // the file part.
            val pair = ServiceConfigs.getDecryptAndSign(
                userType,
                aiFunType(),
                "handle_type" to handlerType,
                "imageFile" to fileKey,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", pair.first))
            parts.add(MultipartBody.Part.createFormData("sign", pair.second))
            // The temp folder is cleared only after a successful upload.
            FileUtil.clearFolder(AIServiceLib.getTempFolder())
        }
        return parts
    }

    /**
     * Its function tag also names the bucket target used above.
     */
    override fun aiFunType() = AiFunAction.ENERGY_ENHANCE
}
