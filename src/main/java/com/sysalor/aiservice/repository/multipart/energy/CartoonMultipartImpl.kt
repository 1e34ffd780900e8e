/*
 * Builds the multipart form for the cartoon request. The bitmap is compressed to WebP in memory
 * and sent under head_img with a time-based filename. The decrypt and sign parts from
 * ServiceConfigs.getDecryptAndSign follow, then a fixed mattingType. cartoonType defaults to "4".
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/**
 * 卡通化
 */
class CartoonMultipartImpl(
    var bitmap: Bitmap,
    var cartoonType: String = "4",
    private var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> = mutableListOf()

        val byteArrayOutputStream = ByteArrayOutputStream()

        // The platform is "99" for a VIP config and "50" otherwise, and it is picked anew on each
        // call.
        val platform = if (aiServiceConfig.isVip) "99" else "50"

        //启用webp压缩
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, byteArrayOutputStream)

        // The name comes from the clock, e.g. 1234 ms gives "1234_cartoon.webp", so two calls in
        // the same millisecond produce the same name.
        val fileName = System.currentTimeMillis().toString() + "_cartoon.webp";
        parts.add(MultipartBody.Part.createFormData("imageFileName", fileName));

        // The whole encoded image is held as one array in memory before upload; quality 100 still
        // goes through the WebP encoder.
        val body = byteArrayOutputStream.toByteArray()
        val requestBody = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), body)
        parts.add(MultipartBody.Part.createFormData("head_img", fileName, requestBody));

        // cartoonType, pointId and consumeType travel only inside this signed payload, while
        // mattingType below is a plain form field outside it.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            platform = platform,
            aiFunType(),
            "cartoonType" to cartoonType,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // 加密字段
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first));

        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second));

        // 抠图类型
        parts.add(MultipartBody.Part.createFormData("mattingType", "6"));
        return parts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_CARTOON
    }
}
