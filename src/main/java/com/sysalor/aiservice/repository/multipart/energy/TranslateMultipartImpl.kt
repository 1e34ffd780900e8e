/*
 * Builds the form parts for a translation request. The source, target, pointId and consumeType
 * values go to ServiceConfigs.getDecryptAndSign, and its pair becomes the "decrypt" and "sign"
 * parts, followed by the plain source, target and content fields.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody

class TranslateMultipartImpl(
    var content: String,
    var source: String,
    var target: String,
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val pointLevel = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        // Content is sent as a form field but is not among the signed pairs. Only source, target,
        // pointId and consumeType are signed, so any change to the sent source or target must also
        // be made here.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            pointLevel, aiFunType(),
            "source" to source,
            "target" to target,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        multipartBodyParts.add(MultipartBody.Part.createFormData("source", source))
        multipartBodyParts.add(MultipartBody.Part.createFormData("target", target))
        multipartBodyParts.add(MultipartBody.Part.createFormData("content", content))
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.TRANSLATION
    }

}
