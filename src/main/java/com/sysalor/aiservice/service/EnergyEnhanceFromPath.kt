/*
 * Runs the same 4096-pixel check and v5/increase request for an image file on disk. The file is
 * read here only for its dimensions, and the path itself is handed to an Enhance3MultipartImpl
 * body.
 */
package com.sysalor.aiservice.service

import android.graphics.BitmapFactory

import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.multipart.energy.Enhance3MultipartImpl

internal suspend fun energyEnhanceFromPath(
    path: String,
    aiServiceConfig: AiServiceConfig,
    aiServiceOptions: AiServiceOptions?,
    ssAnalysisMap: Map<String, Any>?,
    handlerType: String
): AiServiceResultBean {
    val options = BitmapFactory.Options()
    // A bounds-only decode fills outWidth and outHeight without allocating any pixels, so a large
    // file costs no bitmap memory here.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    // If the file can't be decoded, outWidth and outHeight stay at -1, so the check passes and the
    // request is still made.
    if (options.outWidth > 4096 || options.outHeight > 4096) {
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
        Enhance3MultipartImpl(
            path,
            handlerType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )
}
