/*
 * Builds the form parts for a chat request: the message goes out as plain content, while the
 * model, point and consume settings and any optional chat model or platform id are passed through
 * ServiceConfigs.getDecryptAndSign, whose result pair becomes the decrypt and sign fields.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody

class ChatMultipartImpl(
    var message: String,
    private val model: String = "16k",
    private val chatModel: String = "",
    private val platFormId: String = "",
    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()
        val level = if (aiServiceConfig.isVip) "99" else "50"

        multipartList.add(MultipartBody.Part.createFormData("content", message))
        val paramList = mutableListOf(
            "model" to model,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        // An empty chatModel or platFormId is left out of the signed parameters altogether rather
        // than sent as a blank value.
        if (chatModel.isNotEmpty()) {
            paramList.add("chatModel" to chatModel)
        }
        if (platFormId.isNotEmpty()) {
            paramList.add("platFormId" to platFormId)
        }

        // The spread keeps the pairs in list order, so model, pointId and consumeType come before
        // any optional entries.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            level,
            aiFunType(),
            *paramList.toTypedArray()
        )

        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return multipartList
    }

    override fun aiFunType(): AiFunAction = AiFunAction.AI_CHAT
}
