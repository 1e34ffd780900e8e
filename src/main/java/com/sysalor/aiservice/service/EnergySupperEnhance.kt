/*
 * Sends an in-memory bitmap to v5/increase wrapped in an EnhanceSupperMultipartImpl body. Images
 * wider or taller than 4096 pixels are refused with an OTHER_ERROR result before any request is
 * made.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap

import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.multipart.energy.EnhanceSupperMultipartImpl

internal suspend fun energySupperEnhance(
    bitmap: Bitmap,
    aiServiceConfig: AiServiceConfig,
    aiServiceOptions: AiServiceOptions?,
    ssAnalysisMap: Map<String, Any>?,
    handlerType: String
): AiServiceResultBean {
    // Each side may be at most 4096 pixels: 4096 passes, while 4097 on either side returns the
    // error result.
    if (bitmap.width > 4096 || bitmap.height > 4096) {
        return AiServiceResultBean(
            ErrorCode.OTHER_ERROR,
            "width or height > 4096"
        )
    }
    return EngineRepository.getInstance().startEnergyService(
        "v5/increase",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        EnhanceSupperMultipartImpl(
            bitmap,
            handlerType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )
}
