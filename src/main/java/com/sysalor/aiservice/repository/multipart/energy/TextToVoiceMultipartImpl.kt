/*
 * Builds the form parts for a text-to-voice request from a JSON configuration string. It returns
 * decrypt, sign and content parts, in that order.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody
import org.json.JSONObject

class TextToVoiceMultipartImpl(private val configJson: String, var aiServiceConfig: AiServiceConfig) :
    Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        //可免费次数
        val limitCount = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()

        // Parsing first means an invalid configJson throws JSONException before any signing
        // happens. The object is not inspected and is only turned back into a string as content.
        val json = JSONObject(configJson)

        // Unlike the other builders, no request-specific field is signed here. The configuration
        // reaches the server only through the content part.
        val triple = ServiceConfigs.getDecryptAndSign(
            limitCount,
            aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )

        val decryptBody = MultipartBody.Part.createFormData("decrypt", triple.first)
        val signBody = MultipartBody.Part.createFormData("sign", triple.second)
        val contentBody = MultipartBody.Part.createFormData("content", json.toString())

        list.add(decryptBody)
        list.add(signBody)
        list.add(contentBody)
        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_VOICE
}
