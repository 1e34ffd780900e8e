/*
 * Builds the multipart form parts for an image-enhancement request from an in-memory Bitmap. The
 * bitmap is first shrunk if its pixel count exceeds a cap, then encoded as WEBP, and the encoded
 * bytes go to Bucket.uploadFile. An empty returned string sends the bytes inline as form parts. A
 * non-empty one is placed in the signed parameters instead. ServiceConfigs.getDecryptAndSign turns
 * those parameters into the decrypt and sign parts.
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
class EnhanceMultipartImpl(
    private var bitmap: Bitmap,
    private val handlerType: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> = mutableListOf()
        val baos = ByteArrayOutputStream()
        // The VIP flag picks one of two fixed strings for getDecryptAndSign's first argument,
        // apart from the pointId sent among the signed parameters.
        val pointId = if (aiServiceConfig.isVip) "99" else "50"

        // 像素总数超过上限时按比例缩小
        val totalPixel = (bitmap.width * bitmap.height).toFloat()
        val maxSize = 6553600f
        // Images at or under 6553600 pixels keep their size. Above it, ratio grows 1% per pass
        // until pixels divided by ratio squared fits. For example, 8,000,000 pixels takes 11
        // passes, giving ratio ≈ 1.1157. Both sides are then scaled by ≈ 0.896, leaving about
        // 6,427,000 pixels. The 1% step can land up to about 2% under the cap.
        if (totalPixel > maxSize) {
            var ratio = 1.00f
            while (totalPixel / (ratio * ratio) > maxSize) {
                ratio *= 1.01f
            }
            val newScale = 1 / ratio
            bitmap = BitmapUtil.scaleBitmap(bitmap, newScale, newScale)
        }

        // The image is encoded at quality 100. Each toByteArray call returns a fresh copy of the
        // encoded bytes, once for the upload and again for the inline body.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos)

        val url = Bucket.uploadFile(aiFunType().functionTag(), baos.toByteArray(), options, ssAnalysisMap)
        if (url.isEmpty()) {
            // 上传地址为空时直接提交图片数据
            val name = "${System.currentTimeMillis()}_enhance.jpg"
            parts.add(MultipartBody.Part.createFormData("imageFileName", name))
            val body = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos.toByteArray())
            parts.add(MultipartBody.Part.createFormData("imageFile", name, body))
            // Without an upload URL, the signed parameters carry no imageFile entry, since the
            // image rides in the multipart body.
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
            // The returned string is signed under imageFile, and no image bytes are attached in
            // this branch.
            val map = ServiceConfigs.getDecryptAndSign(
                pointId, aiFunType(),
                "handle_type" to handlerType,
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
