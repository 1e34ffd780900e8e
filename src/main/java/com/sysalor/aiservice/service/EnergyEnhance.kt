/*
 * Sends an in-memory bitmap for enhancement. Images wider or taller than 4096 pixels get an
 * OTHER_ERROR result at once. Otherwise the bitmap, handler type, config, analysis map and options
 * go into an EnhanceMultipartImpl body, which is passed to the repository's v5/increase call.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap

import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.multipart.energy.EnhanceMultipartImpl

internal suspend fun energyEnhance(
    bitmap: Bitmap,
    aiServiceConfig: AiServiceConfig,
    aiServiceOptions: AiServiceOptions?,
    ssAnalysisMap: Map<String, Any>?,
    handlerType: String
): AiServiceResultBean {
    // The limit is inclusive: a 4096x4096 bitmap passes, while one 4097 pixels wide returns early
    // and sends no request.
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
        EnhanceMultipartImpl(
            bitmap,
            handlerType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )
}
