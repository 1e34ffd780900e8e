/*
 * Gathers the suspend entry points that send work to a remote AI service in one or more steps.
 * Nearly every method builds a request-body object from its arguments and hands it to the shared
 * EngineSubStepRepository instance's startUploadService, along with an endpoint path, the config,
 * the options and the analysis map. voiceConvert alone goes through EngineRepository instead.
 * startObtainService and startDownloadService forward a key or an earlier result bean to the
 * repository's other step methods. The object keeps no state of its own, and a size check in some
 * image methods can return an error bean before any request is made.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.bean.RequestData
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.repository.EngineSubStepRepository
import com.sysalor.aiservice.repository.multipart.energy.ChangeAgeMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChatMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ColorMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ComfyUiToVideoMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CreaseRepairMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CutoutMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.DynamicFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.EnhanceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.EnhanceSupperMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.Image2Image2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.Image2ImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageSwapFaces2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageSwapFacesMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideo3MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideo4MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideo5MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImagesSwapFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.KnowledgeMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.LocalEditMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.MusicCoverMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.MusicToLyricMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.OcrMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.RemoveVideoMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SwapFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SwapVideoFaceMultipart
import com.sysalor.aiservice.repository.multipart.energy.TencentSwapVideoFaceMultipart
import com.sysalor.aiservice.repository.multipart.energy.TextToImage2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToMusicMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVideo3MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVideoExtendMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoCreateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoFaceDetectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoMattingMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoTranslateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VoiceCloneMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VoiceConvert02MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VoiceConvertMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.WholeLifeMultipartImpl
import com.sysalor.aiservice.util.BitmapUtil
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no fields, so nothing carries over from one call to the next. Kotlin evaluates default
 * argument expressions at each call, so a caller that omits aiServiceConfig gets a fresh instance
 * built from whatever AIServiceLib.isVip() returns at that moment. For some methods that instance
 * also gets a second Long argument.
 */
object EngineSubStepService {
    /**
     * Delegates the obtain step without a withContext of its own, so it starts on the caller's
     * coroutine context. isDownload defaults to true and is passed through untouched, as are the
     * nullable options and analysis map.
     */
    suspend fun startObtainService(
        key: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        aiServiceOptions: AiServiceOptions? = null,
        ssAnalysisMap: Map<String, Any>? = null,
        isDownload: Boolean = true
    ): AiServiceResultBean {
        // Arguments keep the parameters' order one to one, so a new parameter here must be matched
        // against the repository's signature.
        return EngineSubStepRepository.getInstance().startObtainService(
            key,
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            isDownload
        )
    }

    /**
     * Takes an AiServiceResultBean, the type startObtainService returns, and forwards it
     * unchanged. No check on the bean's contents happens here, so an error bean is passed on as it
     * is.
     */
    suspend fun startDownloadService(
        data: AiServiceResultBean,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        aiServiceOptions: AiServiceOptions? = null,
        ssAnalysisMap: Map<String, Any>? = null
    ): AiServiceResultBean {
        return EngineSubStepRepository.getInstance().startDownloadService(
            data,
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap
        )
    }

    /**
     * Shifts to Dispatchers.IO before anything else, so the size check and the request-body
     * construction run on the IO dispatcher. Each side is tested on its own: a 4096 by 100 bitmap
     * goes through, while a 4097 by 100 one is refused. It posts to the same v5/increase path as
     * energyEnhance, and only the request-body class differs.
     */
    suspend fun energySupperEnhance(
        bitmap: Bitmap,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = withContext(Dispatchers.IO) {
        // 超过4096的不进行AI处理
        if (bitmap.width > 4096 || bitmap.height > 4096) {
            // return@withContext leaves only the lambda, so this error bean becomes the method's
            // result. No request body is built, no upload starts, and the bitmap is not scaled.
            return@withContext AiServiceResultBean(ErrorCode.OTHER_ERROR, "width or height > 4096")
        }

        // Reached only for bitmaps at most 4096 on both sides. As the lambda's last expression,
        // this call's result is what the method returns.
        EngineSubStepRepository.getInstance()
            .startUploadService(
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

    /**
     * Same guard, dispatcher and endpoint as energySupperEnhance, differing only in building
     * EnhanceMultipartImpl. A change to the limit or the path has to be made in both methods.
     */
    suspend fun energyEnhance(
        bitmap: Bitmap,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = withContext(Dispatchers.IO) {
        // 超过4096的不进行AI处理
        if (bitmap.width > 4096 || bitmap.height > 4096) {
            return@withContext AiServiceResultBean(ErrorCode.OTHER_ERROR, "width or height > 4096")
        }

        EngineSubStepRepository.getInstance()
            .startUploadService(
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

    /**
     * Has no dispatcher switch and no size check, so the bitmap is sent at whatever size the
     * caller gives. Its default config is built with a second argument of 90000L, unlike the
     * enhance methods. gender and racial default to the strings shown and are passed on unchecked.
     */
    suspend fun wholeLife(
        bitmap: Bitmap,
        gender: String = "man",
        racial: String = "nonblack",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/wholelife",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            WholeLifeMultipartImpl(
                bitmap,
                gender,
                racial,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Both bitmaps go into CreaseRepairMultipartImpl with the config only. The analysis map and
     * options reach the repository but not the request body. Nothing here checks that the mask's
     * size matches the source's.
     */
    suspend fun creaseRepair(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/aicrease",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            CreaseRepairMultipartImpl(sourceBitmap, maskBitmap, aiServiceConfig)
        )

    /**
     * run lets the body declare a local bitmap that shadows the parameter and may be replaced by a
     * scaled copy. There is no withContext, so the scaling runs on whatever dispatcher the caller
     * is using.
     */
    suspend fun colorImage(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = run {
        // The parameter itself is never reassigned. When scaling happens, only this local points
        // at the new bitmap, and that is what the request body receives.
        var bitmap = bitmap
        // 超出2000进行压缩
        if (bitmap.width > 2000 || bitmap.height > 2000) {
            // Triggered when either side is above 2000. A 2000 by 2000 image passes as is, while a
            // 2001 by 10 one is handed to BitmapUtil.scaleBitmap with 2000, 2000 as bounds.
            bitmap = BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        }
        // Receives the possibly scaled bitmap, and only the config accompanies it into
        // ColorMultipartImpl.
        EngineSubStepRepository.getInstance()
            .startUploadService(
                "v5/addColor",
                aiServiceConfig,
                aiServiceOptions,
                ssAnalysisMap,
                ColorMultipartImpl(bitmap, aiServiceConfig)
            )
    }

    /**
     * Repeats colorImage's shadow-and-scale step before posting to v5/picFaceDriven. templateId
     * and faceEnhance, which defaults to true, go into the request body as given.
     */
    suspend fun dynamicFace(
        bitmap: Bitmap,
        templateId: String,
        faceEnhance: Boolean = true,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = run {
        var bitmap = bitmap
        // 超出2000进行压缩
        if (bitmap.width > 2000 || bitmap.height > 2000) {
            bitmap = BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        }
        EngineSubStepRepository.getInstance()
            .startUploadService(
                "v5/picFaceDriven",
                aiServiceConfig,
                aiServiceOptions,
                ssAnalysisMap,
                DynamicFaceMultipartImpl(
                    bitmap,
                    templateId,
                    faceEnhance,
                    aiServiceConfig
                )
            )
    }

    /**
     * Uses the same 2000 bound as colorImage. age is forwarded with no range check in this method,
     * so any Int, negative included, reaches ChangeAgeMultipartImpl.
     */
    suspend fun changeAge(
        bitmap: Bitmap,
        age: Int,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = run {
        var bitmap = bitmap
        // 超出2000进行压缩
        if (bitmap.width > 2000 || bitmap.height > 2000) {
            bitmap = BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        }
        EngineSubStepRepository.getInstance()
            .startUploadService(
                "v5/changeAgePic",
                aiServiceConfig,
                aiServiceOptions,
                ssAnalysisMap,
                ChangeAgeMultipartImpl(bitmap, age, aiServiceConfig)
            )
    }

    /**
     * Text-only variant: just the style string and config go into the request body. It shares the
     * v5/texttovideonew path with imageToVideo3, imageToVideo4 and imageToVideo5, so on this side
     * only the request-body class tells those four calls apart.
     */
    suspend fun textToVideo3(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/texttovideonew",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TextToVideo3MultipartImpl(style, aiServiceConfig)
        )

    /**
     * Posts to v5/videoextend. videoId and platFormId are not checked here, and an empty or
     * unknown id is passed on as it is.
     */
    suspend fun textToVideoContinuation(
        style: String,
        videoId: String,
        platFormId: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/videoextend",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TextToVideoExtendMultipartImpl(style, videoId, platFormId, aiServiceConfig)
        )

    /**
     * width and height default to 0.0f and checkType to 0. These, with the file path, go unchecked
     * into ImageToVideo3MultipartImpl, which also receives the analysis map and options, unlike
     * TextToVideo3MultipartImpl.
     */
    suspend fun imageToVideo3(
        filePath: String,
        width: Float = 0.0f,
        height: Float = 0.0f,
        style: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/texttovideonew",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ImageToVideo3MultipartImpl(
                filePath,
                width,
                height,
                style,
                checkType,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Takes two paths in separate parameters. Otherwise it matches imageToVideo3, down to the
     * defaults and the endpoint.
     */
    suspend fun imageToVideo4(
        filePath: String,
        filePath2: String,
        width: Float = 0.0f,
        height: Float = 0.0f,
        style: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance()
            .startUploadService(
                "v5/texttovideonew",
                aiServiceConfig,
                aiServiceOptions,
                ssAnalysisMap,
                ImageToVideo4MultipartImpl(
                    filePath,
                    filePath2,
                    width,
                    height,
                    style,
                    checkType,
                    aiServiceConfig,
                    ssAnalysisMap,
                    aiServiceOptions
                )
            )

    /**
     * Takes a list of paths instead. An empty list is not rejected here and reaches
     * ImageToVideo5MultipartImpl as it is.
     */
    suspend fun imageToVideo5(
        files: List<String>,
        width: Float = 0.0f,
        height: Float = 0.0f,
        style: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/texttovideonew",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ImageToVideo5MultipartImpl(
                files,
                width,
                height,
                style,
                checkType,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Posts to v5/comfyuitovideo with a single file path plus style, platFormId and checkType,
     * which defaults to 0.
     */
    suspend fun comfyUiToVideo(
        filePath: String,
        style: String,
        platFormId: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/comfyuitovideo",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ComfyUiToVideoMultipartImpl(
                filePath,
                style,
                platFormId,
                checkType,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Posts to v5/changeFaceVideo rather than the v5/videofaceswap path used by aiSwapVideoFace
     * and swapVideoFace. materialType is a String defaulting to "46". The request body receives
     * the config but not the analysis map or options.
     */
    suspend fun aiTencentSwapVideoFace(
        facePath: String,
        picId: String,
        materialId: String,
        platFormId: String,
        materialType: String = "46",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/changeFaceVideo",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TencentSwapVideoFaceMultipart(
                facePath,
                picId,
                materialId,
                platFormId,
                materialType,
                aiServiceConfig
            )
        )

    /**
     * Shares its endpoint and request-body class with swapVideoFace. The differences are that
     * materialType defaults to "45" here and the default config has no second argument. Nothing
     * here checks that materialFaceIds and userFacePaths are non-empty or the same length.
     */
    suspend fun aiSwapVideoFace(
        materialId: String,
        materialFaceIds: List<String>,
        userFacePaths: List<String>,
        platFormId: String,
        requestType: Int,
        materialType: String = "45",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/videofaceswap",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            SwapVideoFaceMultipart(
                materialId,
                materialFaceIds,
                userFacePaths,
                platFormId,
                materialType,
                requestType,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            ),
        )

    /**
     * The source and reference paths go into MusicCoverMultipartImpl together with the map and
     * options. Neither path is checked here.
     */
    suspend fun musicCover(
        srcPath: String,
        refPath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/musiccover",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            MusicCoverMultipartImpl(
                srcPath,
                refPath,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            ),
        )

    /**
     * similar is passed without a range check. configJson is handed over as a raw string, so
     * malformed JSON is not caught at this point. The default config uses 90000L as its second
     * argument.
     */
    suspend fun image2Image(
        filePath: String,
        configJson: String,
        similar: Float,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/imagetoimage",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            Image2ImageMultipartImpl(
                filePath,
                configJson,
                similar,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Same path, parameters and defaults as image2Image; only Image2Image2MultipartImpl differs. A
     * caller therefore picks the variant by method name, not by any argument.
     */
    suspend fun image2Image2(
        filePath: String,
        configJson: String,
        similar: Float,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/imagetoimage",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            Image2Image2MultipartImpl(
                filePath,
                configJson,
                similar,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * configJson is passed to VideoTranslateMultipartImpl unparsed, alongside the video path.
     */
    suspend fun videoTranslate(
        videoPath: String,
        configJson: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/videotranslate",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            VideoTranslateMultipartImpl(
                videoPath,
                configJson,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * This method does not tell a path from a URL; the string goes to VideoFaceDetectMultipartImpl
     * as it is. The default config carries 120000L.
     */
    suspend fun videoFaceDetect(
        videoFilePathOrUrl: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 120000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/faceDetect",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            VideoFaceDetectMultipartImpl(
                videoFilePathOrUrl,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            )
        )

    /**
     * Serializes requestData to JSON with a new Gson instance on each call, so the request body
     * gets a string rather than the object. model defaults to "16k", while chatModel and
     * platFormId default to empty strings. Only the v5/mmchatgpt path separates this from gptChat,
     * which builds the same ChatMultipartImpl.
     */
    suspend fun multimodalChat(
        requestData: RequestData,
        model: String = "16k",
        chatModel: String = "",
        platFormId: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 120000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/mmchatgpt",
            aiServiceConfig, aiServiceOptions,
            ssAnalysisMap,
            ChatMultipartImpl(
                Gson().toJson(requestData),
                model,
                chatModel,
                platFormId,
                aiServiceConfig
            )
        )

    /**
     * Matches multimodalChat except for the v5/chatgpt path. multimodalChatWithConfigApi called
     * with its default api sends an identical request.
     */
    suspend fun gptChat(
        requestData: RequestData,
        model: String = "16k",
        chatModel: String = "",
        platFormId: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 120000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/chatgpt",
            aiServiceConfig, aiServiceOptions,
            ssAnalysisMap,
            ChatMultipartImpl(
                Gson().toJson(requestData),
                model,
                chatModel,
                platFormId,
                aiServiceConfig
            )
        )

    /**
     * Wraps the work in withContext(Dispatchers.IO), so the request body is constructed on the IO
     * dispatcher. The default config carries 600000L, the same value musicToLyric uses.
     */
    suspend fun textToMusic(
        requestType: String,
        songStyle: String,
        songDescription: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 600000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = withContext(Dispatchers.IO) {
        // Takes no analysis map or options; those go only to the repository.
        val multipart =
            TextToMusicMultipartImpl(requestType, songStyle, songDescription, aiServiceConfig)
        EngineSubStepRepository.getInstance()
            .startUploadService(
                "v5/texttomusic",
                aiServiceConfig,
                aiServiceOptions,
                ssAnalysisMap,
                multipart
            )
    }

    /**
     * Unlike aiSwapVideoFace, materialType has no default and the default config carries 190000L.
     * SwapVideoFaceMultipart takes materialType before requestType, the reverse of this method's
     * parameter order. Positional arguments must follow the constructor, not this signature.
     */
    suspend fun swapVideoFace(
        materialId: String,
        materialFaceIds: List<String>,
        userFacePaths: List<String>,
        platFormId: String,
        materialType: String,
        requestType: Int,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 190000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            "v5/videofaceswap",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            SwapVideoFaceMultipart(
                materialId,
                materialFaceIds,
                userFacePaths,
                platFormId,
                materialType,
                requestType,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            ),
        )

    /**
     * Only the style string and config go into TextToImageMultipartImpl. The default config
     * carries 150000L.
     */
    suspend fun textToImage(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/texttoimage",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TextToImageMultipartImpl(style, aiServiceConfig)
        )


    /**
     * Adds an image path and posts to v5/refertoimage instead of v5/texttoimage. Unlike
     * textToImage's, this request body also gets the map and options.
     */
    suspend fun textToImage2(
        style: String,
        imgPath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/refertoimage",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TextToImage2MultipartImpl(style, imgPath, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
        )

    /**
     * config here is a plain String, separate from aiServiceConfig. Both go into
     * RemoveVideoMultipartImpl along with the path or URL.
     */
    suspend fun videoRemove(
        videoPathOrUrl: String,
        config: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/videoremove",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            RemoveVideoMultipartImpl(
                videoPathOrUrl,
                config,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions
            ),
        )

    /**
     * Sends the bitmap to v5/upload with no size check and no scaling, unlike energyEnhance or
     * colorImage. Bitmaps of any size reach CutoutMultipartImpl.
     */
    suspend fun cutoutImage(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/upload",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            CutoutMultipartImpl(bitmap, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
        )

    /**
     * Takes a single path or URL and posts it to v5/videomatting. The default config carries
     * 150000L.
     */
    suspend fun videoMatting(
        videoPathOrUrl: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) =
        EngineSubStepRepository.getInstance().startUploadService(
            "v5/videomatting",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            VideoMattingMultipartImpl(videoPathOrUrl, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
        )

    /**
     * Takes the endpoint as its first parameter, defaulting to v5/chatgpt, and does not check it.
     * requestData has no default and follows a defaulted parameter, so a caller who keeps the
     * default api must pass requestData by name.
     */
    suspend fun multimodalChatWithConfigApi(
        api: String = "v5/chatgpt",
        requestData: RequestData,
        model: String = "16k",
        chatModel: String = "",
        platFormId: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 120000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance()
        .startUploadService(
            api,
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ChatMultipartImpl(
                Gson().toJson(requestData),
                model,
                chatModel,
                platFormId,
                aiServiceConfig
            )
        )

    /**
     * requestData is turned into a string by its own toKnowledgeContent before the request body is
     * built. aiServiceOptions has no default, so callers must pass it explicitly, with null
     * allowed.
     */
    suspend fun knowledgeChat(
        requestData: RequestData,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions?
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/knowledge_operate",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        KnowledgeMultipartImpl(
            content = requestData.toKnowledgeContent(),
            config = aiServiceConfig
        )
    )

    /**
     * Same endpoint and request body as knowledgeChat, but it takes the content string directly
     * and skips that conversion. aiServiceOptions defaults to null here.
     */
    suspend fun knowledgeChat2(
        content: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 150000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/knowledge_operate",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        KnowledgeMultipartImpl(
            content = content,
            config = aiServiceConfig
        )
    )

    /**
     * Source and mask bitmaps go in without size checks or scaling. prompt is not checked, and
     * negativePrompt defaults to an empty string.
     */
    suspend fun localEdit(
        source: Bitmap,
        mask: Bitmap,
        prompt: String,
        negativePrompt: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/localedit",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        LocalEditMultipartImpl(
            source,
            mask,
            prompt,
            negativePrompt,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * aiServiceConfig is required here, unlike most methods. lineOut sits last with a default of
     * true and is forwarded as the request body's last argument.
     */
    suspend fun ocr(
        filePath: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
        lineOut: Boolean = true
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/ocr",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        OcrMultipartImpl(filePath, aiServiceConfig, ssAnalysisMap, aiServiceOptions, lineOut)
    )

    /**
     * The only method routed through EngineRepository.startEnergyService02 rather than
     * EngineSubStepRepository.startUploadService. voiceConvert02 posts the same v5/transcriptions
     * path through the sub-step repository. Every parameter here is required, the nullable ones
     * included.
     */
    suspend fun voiceConvert(
        filePath: String,
        config: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>?,
        aiServiceOptions: AiServiceOptions?
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/transcriptions",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VoiceConvertMultipartImpl(filePath, config, aiServiceConfig)
    )

    /**
     * lang and seconds are strings with empty defaults and go unparsed into
     * VoiceConvert02MultipartImpl. aiServiceConfig has no default and sits after defaulted
     * parameters, so callers relying on those defaults must pass it by name.
     */
    suspend fun voiceConvert02(
        filePath: String,
        lang: String = "",
        seconds: String = "",
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/transcriptions",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VoiceConvert02MultipartImpl(filePath, lang, seconds, aiServiceConfig)
    )

    /**
     * seconds is a String here too and is passed as given. The default config carries 600000L,
     * matching textToMusic.
     */
    suspend fun musicToLyric(
        filePath: String,
        seconds: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 600000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/lrc",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        MusicToLyricMultipartImpl(filePath, seconds, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * Posts a face path and a material path to v5/changeFacePic. checkType defaults to 0 and the
     * default config carries 90000L.
     */
    suspend fun swapFace(
        facePath: String,
        materialPath: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/changeFacePic",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        SwapFaceMultipartImpl(
            facePath,
            materialPath,
            checkType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * faces and targets are separate lists. This method does not check that they line up in
     * length, and both go to ImageSwapFacesMultipartImpl as given.
     */
    suspend fun imageSwapFaces(
        source: String,
        faces: List<String>,
        targets: List<String>,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/imagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageSwapFacesMultipartImpl(
            source,
            faces,
            targets,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * Shares v5/imagefaceswap with imageSwapFaces but identifies faces by Int indexes instead of
     * strings, and adds checkType. The index values are not range-checked here.
     */
    suspend fun imageSwapFaces2(
        source: String,
        faceIndexes: List<Int>,
        targets: List<String>,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/imagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageSwapFaces2MultipartImpl(
            source,
            faceIndexes,
            targets,
            checkType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * Sends one face with many templates to v5/multimagefaceswap. An empty templates list is not
     * rejected here.
     */
    suspend fun imagesSwapFace(
        face: String,
        templates: List<String>,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/multimagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImagesSwapFaceMultipartImpl(
            face,
            templates,
            checkType,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * configJson defaults to an empty string and is passed unparsed, with the file path, to
     * VoiceCloneMultipartImpl.
     */
    suspend fun voiceClone(
        filePath: String,
        configJson: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/voiceclone",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VoiceCloneMultipartImpl(
            filePath,
            configJson,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )

    /**
     * Every parameter has a default, so a call with no arguments still builds a request. files
     * defaults to a new mutable list on each call; a list the caller passes is the same object the
     * request body receives. VideoCreateMultipartImpl takes checkType before materialId and
     * jsonUrl, unlike this signature, so positional arguments must follow the constructor.
     */
    suspend fun videoCreate(
        file01: String = "",
        file02: String = "",
        files: MutableList<String> = mutableListOf(),
        contentJson: String = "",
        materialId: String = "",
        jsonUrl: String = "",
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineSubStepRepository.getInstance().startUploadService(
        "v5/videocreate",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VideoCreateMultipartImpl(
            file01,
            file02,
            files,
            contentJson,
            checkType,
            materialId,
            jsonUrl,
            aiServiceConfig,
            ssAnalysisMap,
            aiServiceOptions
        )
    )
}
