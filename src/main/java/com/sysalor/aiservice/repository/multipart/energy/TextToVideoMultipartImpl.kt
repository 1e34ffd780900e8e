/*
 * Builds the form parts for a text-to-video request and sends the style string as content without
 * parsing it. Unlike the JSON-reading video builders, it derives no aspect ratio, and a malformed
 * style raises no error here.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody

class TextToVideoMultipartImpl(var style: String, var aiServiceConfig: AiServiceConfig) :
    Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        //可免费次数
        val limitCount = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()

        // The style is both signed as a pair and sent raw as content. This matches the image
        // builder exactly, and the two differ only in the AiFunAction they return.
        val triple = ServiceConfigs.getDecryptAndSign(
            limitCount,
            aiFunType(),
            "style" to style,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )

        val decryptBody = MultipartBody.Part.createFormData("decrypt", triple.first)
        val signBody = MultipartBody.Part.createFormData("sign", triple.second)
        val contentBody = MultipartBody.Part.createFormData("content", style)

        list.add(decryptBody)
        list.add(signBody)
        list.add(contentBody)
        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_VIDEO
}
