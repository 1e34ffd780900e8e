/*
 * Wraps each image operation of one remote engine as a suspend function that sends the caller's
 * bitmap through the shared EngineRepository singleton and returns its AiServiceResultBean. Each
 * function pairs an endpoint path with an operation-specific multipart builder. All but OCR post
 * to "v5/upload" through startEnergyService, while OCR posts to "v5/ocr" through
 * startEnergyService02. The same AiServiceConfig instance goes both to the repository call and
 * into the multipart builder, and when the caller omits it a new one is built from
 * AIServiceLib.isVip() on every call. Convert, image flow and over-resolution first bound the
 * bitmap size, and the object holds no state between calls.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.multipart.volcano.ComicMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.ConvertMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.EmotionEditMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.EnhanceMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.GeneralSegmentMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.ImageFlowMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.OverResolutionMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.TextOrcMultipartImpl
import com.sysalor.aiservice.util.BitmapUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 火山图片工具接口服务
 */
object VolcanoService {
    /**
     * 图片表情包编辑
     */
    suspend fun volcEngineEmotion(
        bitmap: Bitmap,
        type: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // This runs on the caller's dispatcher, unlike most functions below, which switch to
        // Dispatchers.IO. The type string is handed unchanged to EmotionEditMultipartImpl.
        return EngineRepository.instance.startEnergyService(
            url = "v5/upload",
            config = aiServiceConfig,
            options = aiServiceOptions,
            ssAnalysisMap = ssAnalysisMap,
            multipart = EmotionEditMultipartImpl(bitmap, type, aiServiceConfig)
        )
    }

    /**
     * 图片漫画化
     */
    suspend fun volcEngineComic(
        bitmap: Bitmap,
        type: String = "hkcartoon",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // Like the emotion edit, there is no dispatcher switch here, and when type is omitted the
        // request is built with "hkcartoon".
        return EngineRepository.instance.startEnergyService(
            url = "v5/upload",
            config = aiServiceConfig,
            options = aiServiceOptions,
            ssAnalysisMap = ssAnalysisMap,
            multipart = ComicMultipartImpl(bitmap, type, aiServiceConfig)
        )
    }

    /**
     * 图片转换，宽高超过 2000 时先缩放
     */
    suspend fun volcEngineConvert(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // Switches to Dispatchers.IO so any rescaling and the upload call run off the caller's
        // thread. The repository's result becomes the value of withContext and so the function's
        // return value.
        return withContext(Dispatchers.IO) {
            // The bound is inclusive on both sides. A 2000 x 2000 bitmap passes as is, while a
            // 2400 x 1500 bitmap fails the width test and is rescaled.
            val newImageBitmap = if (bitmap.width <= 2000 && bitmap.height <= 2000) {
                bitmap
            } else {
                // Only this branch produces a different bitmap, and the caller's original is not
                // recycled here.
                BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
            }
            // The possibly rescaled bitmap goes into the multipart body, not the original.
            EngineRepository.instance.startEnergyService(
                url = "v5/upload",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = ConvertMultipartImpl(newImageBitmap, aiServiceConfig)
            )
        }
    }

    /**
     * 图片工坊
     */
    suspend fun volcEngineImageFlow(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // This follows the same flow as convert: switch to IO, bound each side to 2000, then
        // upload through the image flow builder.
        return withContext(Dispatchers.IO) {
            val newImageBitmap = if (bitmap.width <= 2000 && bitmap.height <= 2000) {
                bitmap
            } else {
                BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
            }
            EngineRepository.instance.startEnergyService(
                url = "v5/upload",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = ImageFlowMultipartImpl(newImageBitmap, aiServiceConfig)
            )
        }
    }

    /**
     * AI 增强
     */
    suspend fun volcEngineEnhance(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // There is no size check before upload, so the bitmap reaches EnhanceMultipartImpl at
        // whatever size the caller passed.
        return withContext(Dispatchers.IO) {
            EngineRepository.instance.startEnergyService(
                url = "v5/upload",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = EnhanceMultipartImpl(bitmap, aiServiceConfig)
            )
        }
    }

    /**
     * AI 超清
     */
    suspend fun volcEngineOverResolution(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        return withContext(Dispatchers.IO) {
            // The bound here is tighter, at 1000 per side. A 1500 x 800 image is rescaled, while a
            // 1000 x 1000 image is sent unchanged.
            val newImageBitmap = if (bitmap.width <= 1000 && bitmap.height <= 1000) {
                bitmap
            } else {
                BitmapUtil.scaleBitmap(bitmap, 1000, 1000)
            }
            // The multipart receives the bounded bitmap, so the server never gets a side above the
            // 1000 test from this path.
            EngineRepository.instance.startEnergyService(
                url = "v5/upload",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = OverResolutionMultipartImpl(newImageBitmap, aiServiceConfig)
            )
        }
    }

    /**
     * 通用一键抠图
     */
    suspend fun volcEngineGeneralSegment(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        // As with enhance, the bitmap is sent without any size check.
        return withContext(Dispatchers.IO) {
            EngineRepository.instance.startEnergyService(
                url = "v5/upload",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = GeneralSegmentMultipartImpl(bitmap, aiServiceConfig)
            )
        }
    }

    /**
     * 文字识别（ocr）
     */
    suspend fun volcEngineTextOcr(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ): AiServiceResultBean {
        return withContext(Dispatchers.IO) {
            // This call differs from every other function in the object: it posts to "v5/ocr" and
            // calls startEnergyService02 rather than startEnergyService, and the bitmap is not
            // scaled first.
            EngineRepository.instance.startEnergyService02(
                url = "v5/ocr",
                config = aiServiceConfig,
                options = aiServiceOptions,
                ssAnalysisMap = ssAnalysisMap,
                multipart = TextOrcMultipartImpl(bitmap, aiServiceConfig)
            )
        }
    }
}
