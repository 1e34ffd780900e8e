/*
 * Builds the form body for a knowledge operation. The operation type and content go out as plain
 * form fields, while the point ID, consume type and current user ID are sealed into the decrypt
 * and sign fields. Nothing is uploaded first, so no bucket work happens here.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.AsUtil

import okhttp3.MultipartBody

class KnowledgeMultipartImpl(
    private val operateType: String = "llm",
    private val content: String,
    private val config: AiServiceConfig,
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartList = ArrayList<MultipartBody.Part>()

        val cryptType = if (config.isVip) "99" else "50"

        multipartList.add(
            MultipartBody.Part.createFormData("operateType", operateType),
        )

        multipartList.add(
            MultipartBody.Part.createFormData("content", content),
        )

        // The pairs are kept in a mutable list and spread into the vararg call below, so further
        // signed fields can be appended before signing.
        val decryptPairs = mutableListOf(
            "pointId" to config.pointId,
            "consumeType" to config.consumeType,
            "userId" to AsUtil.getUserId(),
        )

        val decryptSign = ServiceConfigs.getDecryptAndSign(
            cryptType, aiFunType(),
            *decryptPairs.toTypedArray()
        )

        multipartList.add(
            MultipartBody.Part.createFormData("decrypt", decryptSign.first)
        )
        multipartList.add(
            MultipartBody.Part.createFormData("sign", decryptSign.second)
        )

        return multipartList
    }

    override fun aiFunType() =
        AiFunAction.KNOWLEDGE_OPERATE

}
