/*
 * Builds the form parts for a text-to-music request from a request type, a song style and a song
 * description. It returns only decrypt and sign fields.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody

/**
 * Callers passing arguments by position must keep the order requestType, songStyle,
 * songDescription. Swapping the two song strings would send each one under the other's key.
 */
class TextToMusicMultipartImpl(private val requestType: String, private val songStyle: String, private val songDescription: String, var aiServiceConfig: AiServiceConfig) :
    Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        //可免费次数
        val limitCount = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()

        // The three song inputs reach the request only through this call, alongside pointId and
        // consumeType. No content part is built for them.
        val triple = ServiceConfigs.getDecryptAndSign(
            limitCount,
            aiFunType(),
            "requestType" to requestType,
            "songDescription" to songDescription,
            "songStyle" to songStyle,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )

        val decryptBody = MultipartBody.Part.createFormData("decrypt", triple.first)
        val signBody = MultipartBody.Part.createFormData("sign", triple.second)

        list.add(decryptBody)
        list.add(signBody)
        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_MUSIC
}
