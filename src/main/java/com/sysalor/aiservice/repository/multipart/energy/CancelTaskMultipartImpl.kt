/*
 * Builds the multipart form for cancelling the task named by fileId. No file part is sent; the
 * form holds only the decrypt and sign values derived from the platform, the CANCEL_TASK action
 * and fileId.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MultipartBody

/**
 * 取消任务
 */
class CancelTaskMultipartImpl(
    var fileId: String,
    var aiServiceConfig: AiServiceConfig,
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val platform = if (aiServiceConfig.isVip) "99" else "50"

        val parts: MutableList<MultipartBody.Part> = mutableListOf()

        // Unlike the other requests, aiServiceConfig's pointId and consumeType are not passed
        // here; only isVip is read.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            platform = platform,
            aiFunType(),
            "fileId" to fileId,
        )
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return parts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.CANCEL_TASK
    }
}
