/*
 * Builds the multipart form parts for an image-enhancement request from an in-memory Bitmap, with
 * a lower pixel cap than EnhanceMultipartImpl. The bitmap is shrunk if needed, encoded as WEBP and
 * passed to Bucket.uploadFile. The returned string chooses between two outcomes: inline image
 * bytes if it is empty, or a signed imageFile entry if it is not. Both branches also sign a fixed
 * platFormId entry before getDecryptAndSign's pair becomes the decrypt and sign parts.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

// 画质增强请求参数构造
class EnhanceSupperMultipartImpl(
    private var bitmap: Bitmap,
    private val handlerType: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> = mutableListOf()
        val baos = ByteArrayOutputStream()
        // The VIP flag chooses one of two fixed strings for getDecryptAndSign's first argument;
        // aiServiceConfig.pointId is still sent separately.
        val pointId = if (aiServiceConfig.isVip) "99" else "50"

        // 像素总数超过上限时按比例缩小
        val totalPixel = (bitmap.width * bitmap.height).toFloat()
        val maxSize = 4194304f
        // Images at or under 4194304 pixels pass unchanged. Above it, ratio grows 1% per pass
        // until pixels divided by ratio squared fits. For example, 5,000,000 pixels needs 9
        // passes, giving ratio ≈ 1.0937 and a side scale of ≈ 0.914. That leaves about 4,180,000
        // pixels, slightly under the cap because of the 1% step.
        if (totalPixel > maxSize) {
            var ratio = 1.00f
            while (totalPixel / (ratio * ratio) > maxSize) {
                ratio *= 1.01f
            }
            val newScale = 1 / ratio
            bitmap = BitmapUtil.scaleBitmap(bitmap, newScale, newScale)
        }

        // The encoding uses WEBP at quality 100, and each toByteArray call copies the encoded
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos)

        val url = Bucket.uploadFile(aiFunType().functionTag(), baos.toByteArray(), options, ssAnalysisMap)
        if (url.isEmpty()) {
            // 上传地址为空时直接提交图片数据
            val name = "${System.currentTimeMillis()}_enhance.jpg"
            parts.add(MultipartBody.Part.createFormData("imageFileName", name))
            val body = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos.toByteArray())
            parts.add(MultipartBody.Part.createFormData("imageFile", name, body))
            // The inline branch signs handle_type, platFormId, pointId and consumeType, but no
            // imageFile, because the bytes are in the body.
            val map = ServiceConfigs.getDecryptAndSign(
                pointId, aiFunType(),
                "handle_type" to handlerType,
                "platFormId" to "newenergyincrease",
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", map.first))
            parts.add(MultipartBody.Part.createFormData("sign", map.second))
            return parts
        } else {
            // The upload branch adds the returned string as imageFile to the same signed entries
            // and attaches no image bytes.
            val map = ServiceConfigs.getDecryptAndSign(
                pointId, aiFunType(),
                "handle_type" to handlerType,
                "platFormId" to "newenergyincrease",
                "imageFile" to url,
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            parts.add(MultipartBody.Part.createFormData("decrypt", map.first))
            parts.add(MultipartBody.Part.createFormData("sign", map.second))
            return parts
        }
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_ENHANCE
    }
}
