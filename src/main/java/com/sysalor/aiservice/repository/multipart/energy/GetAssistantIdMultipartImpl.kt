/*
 * Builds the assistant-ID request: it adds "decrypt" and "sign" parts from
 * ServiceConfigs.getDecryptAndSign, followed by the caller's configuration JSON as the "content"
 * part.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody
import org.json.JSONObject

class GetAssistantIdMultipartImpl(
    private val configJson: String,
    var aiServiceConfig: AiServiceConfig,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.GET_ASSISTANT_ID
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val isOpen = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val list = mutableListOf<MultipartBody.Part>()
        // JSONObject throws JSONException on malformed input before any part is built. Because the
        // parsed object is written back with toString, the formatting of the original string is
        // not kept.
        val jsonObject = JSONObject(configJson)
        // Unlike the other builders, no extra key/value pairs are signed, only the flag and the
        // function type.
        val headers = ServiceConfigs.getDecryptAndSign(isOpen, aiFunType())
        list.add(
            MultipartBody.Part.createFormData(
                "decrypt",
                headers.first
            )
        )
        list.add(
            MultipartBody.Part.createFormData(
                "sign",
                headers.second
            )
        )
        list.add(
            MultipartBody.Part.createFormData(
                "content",
                jsonObject.toString()
            )
        )
        return list
    }
}
