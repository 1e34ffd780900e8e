/*
 * Runs the 4096-pixel check and v5/increase request for an image behind a content Uri. Its
 * dimensions are read through the library's shared context, and the Uri itself is handed to an
 * Enhance2MultipartImpl body.
 */
package com.sysalor.aiservice.service

import android.graphics.BitmapFactory
import android.net.Uri

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.multipart.energy.Enhance2MultipartImpl

internal suspend fun energyEnhanceFromUri(
    imageUri: Uri,
    aiServiceConfig: AiServiceConfig,
    aiServiceOptions: AiServiceOptions?,
    ssAnalysisMap: Map<String, Any>?,
    handlerType: String
): AiServiceResultBean {
    val options = BitmapFactory.Options()
    // A bounds-only decode yields just outWidth and outHeight, with no pixel memory allocated.
    options.inJustDecodeBounds = true
    // The stream is opened only to read the dimensions and is closed by use. If openInputStream
    // returns null, decoding is skipped.
    AIServiceLib.context.contentResolver.openInputStream(imageUri)?.use {
        BitmapFactory.decodeStream(
            it,
            null,
            options
        )
    }
    // An unreadable or missing image leaves both sizes at -1, so it passes this check and is still
    // sent.
    if (options.outWidth > 4096 || options.outHeight > 4096) return AiServiceResultBean(
        ErrorCode.OTHER_ERROR,
        "width or height > 4096"
    )
    return EngineRepository.getInstance().startEnergyService(
        "v5/increase",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        Enhance2MultipartImpl(
            imageUri,
            handlerType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )
}
