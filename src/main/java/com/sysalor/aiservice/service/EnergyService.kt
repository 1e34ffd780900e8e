/*
 * Gives the app one suspend entry point for each remote AI operation on images, video, audio, text
 * and chat, and turns each call into a request to a fixed "v5/..." endpoint. Most methods wrap
 * their inputs in a dedicated multipart builder. They then hand the endpoint, the AiServiceConfig,
 * the optional AiServiceOptions and the analysis map to the singleton EngineRepository through
 * startEnergyService or startEnergyService02, and return the resulting AiServiceResultBean. Unless
 * a caller passes its own config, each call builds a fresh default that reads AIServiceLib.isVip()
 * at that moment, and several defaults add a value such as 90 * 1000L. A few methods also do local
 * work: three cap bitmaps at 2000 pixels, textToMusic downloads the generated audio and may retry,
 * and the enhancement and cancel calls delegate to package-level functions on the IO dispatcher.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap
import android.net.Uri

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.bean.RequestData
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.service.cancelTask as cancelTaskAction
import com.sysalor.aiservice.service.energyEnhance as energyEnhanceBitmap
import com.sysalor.aiservice.service.energyEnhanceFromPath as energyEnhancePath
import com.sysalor.aiservice.service.energyEnhanceFromUri as energyEnhanceUri
import com.sysalor.aiservice.service.energySupperEnhance as energySupperEnhanceBitmap
import com.sysalor.aiservice.repository.multipart.energy.AudioDrivenMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.AudioSeparateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.AudioToTextMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CartoonMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChangeAgeMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChangeClothesMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChangeHairStyleMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChatMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ColorMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CreaseRepairMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CutoutMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.DynamicFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ExamineMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ExtendImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.GeminiImageToTextMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.GetAssistantIdMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.Image2Image2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.Image2ImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageFaceDetectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageSwapFaces2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageSwapFacesMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToTextMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideo3MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideoMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ImagesSwapFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.LocalEditMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.LocalRepairMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.MagicCartoonMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.MusicCoverMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.MusicToLyricMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.OcrMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.RemoveObjectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.RemoveVideoMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ReplaceSkyMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SmartMosaicMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SubjectDetectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SwapFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.SwapVideoFaceMultipart
import com.sysalor.aiservice.repository.multipart.energy.TencentSwapVideoFaceMultipart
import com.sysalor.aiservice.repository.multipart.energy.TextToImage2MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToImageMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToLyricsMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToMusicMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVideo3MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVideoMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVoiceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TranslateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoCreateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoFaceDetectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoMattingMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VideoTranslateMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VoiceCloneMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.VoiceConvertMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.WholeLifeMultipartImpl
import com.sysalor.aiservice.util.analysis
import com.sysalor.aiservice.util.BitmapUtil
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Holds no state of its own, and every method looks up EngineRepository.getInstance() when it
 * runs, so the repository is the only thing calls share. The endpoint string alone does not decide
 * the operation, because "v5/imagetoimage", "v5/texttovideo", "v5/texttovideonew",
 * "v5/imagefaceswap" and "v5/mmchatgpt" each serve more than one method. The builder chosen, and
 * for "v5/mmchatgpt" the start function, makes the difference. Going the other way, textToVideo
 * and textToVideo2 share TextToVideoMultipartImpl and differ only by endpoint. Some builders also
 * receive ssAnalysisMap and aiServiceOptions, while others get only the config.
 */
object EnergyService {
    /**
     * Switches to Dispatchers.IO before delegating, so the delegated work runs on the IO pool
     * whatever dispatcher the caller uses. The default config is evaluated on every call, so a
     * change in the VIP flag between two calls is picked up by the second. The Bitmap, Uri and
     * path overloads differ only in their input type and in the package-level function they reach.
     */
    suspend fun energyEnhance(
        bitmap: Bitmap,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Calls the aliased package-level function. A plain energyEnhance(...) here would resolve
        // to this object's own overloads, because members of the enclosing object take priority
        // over top-level functions. The argument order also changes: config and options come
        // before the analysis map, and handlerType moves to the end, passed through unchanged.
        energyEnhanceBitmap(bitmap, aiServiceConfig, aiServiceOptions, ssAnalysisMap, handlerType)
    }

    /**
     * This overload does no resolution or check of the Uri itself. It simply moves to the IO
     * dispatcher and hands the Uri to the package-level energyEnhanceFromUri.
     */
    suspend fun energyEnhance(
        imageUri: Uri,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Reaches energyEnhanceFromUri through the energyEnhanceUri alias, with the same argument
        // order as the Bitmap overload: input, config, options, analysis map, then handlerType.
        energyEnhanceUri(imageUri, aiServiceConfig, aiServiceOptions, ssAnalysisMap, handlerType)
    }

    /**
     * The path is a String, like handlerType. A caller passing both positionally must keep path
     * first, because swapping two Strings compiles silently and sends the handler type as the
     * path.
     */
    suspend fun energyEnhance(
        path: String,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Reaches energyEnhanceFromPath via the energyEnhancePath alias. An empty or missing path
        // is not checked at this level and goes straight through.
        energyEnhancePath(path, aiServiceConfig, aiServiceOptions, ssAnalysisMap, handlerType)
    }

    /**
     * 超级增强
     */
    suspend fun energySupperEnhance(
        bitmap: Bitmap,
        handlerType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = withContext(Dispatchers.IO) {
        // energySupperEnhance declares no return type, so its result type is inferred through
        // withContext from energySupperEnhanceBitmap. Changing that function's return type
        // therefore changes this public signature too. Only a Bitmap overload exists for the super
        // variant.
        energySupperEnhanceBitmap(bitmap, aiServiceConfig, aiServiceOptions, ssAnalysisMap, handlerType)
    }

    /**
     * 卡通风格拍照
     * @param cartoonType 扮演的卡通形象类型
     */
    suspend fun cartoon(
        bitmap: Bitmap,
        cartoonType: String = "4",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/animeAvatar",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        CartoonMultipartImpl(bitmap, cartoonType, aiServiceConfig)
    )

    /**
     * 漫画风格拍照
     * @param showType: 1:风格1	2:风格2	3:风格3	4:风格4	5:风格5
     */
    suspend fun magicCartoon(
        bitmap: Bitmap,
        showType: String = "1",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/comic",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        MagicCartoonMultipartImpl(bitmap, showType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 图片修复/去杂物
     *   sourceBitmap - 原图debitmap
     *   maskBitmap - 涂抹遮罩bitmap
     * @return 修复后图片的下载链接
     */
    suspend fun inpaintImage(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/inpaintUpload",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        RemoveObjectMultipartImpl(sourceBitmap, maskBitmap, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 去皱纹/去斑
     *   sourceBitmap - 原图debitmap
     *   maskBitmap - 涂抹遮罩bitmap
     * @return 修复后图片的下载链接
     */
    suspend fun creaseRepair(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        options: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/aicrease",
        aiServiceConfig,
        options,
        ssAnalysisMap,
        CreaseRepairMultipartImpl(sourceBitmap, maskBitmap, aiServiceConfig)
    )

    /**
     * 人像抠图（包含查询系统vip接口）
     * 如果用户是系统vip,则返回的是扣后的图片链接
     * 如果用户不是系统vip,则返回的是扣后的图片缩略图链接
     */
    suspend fun cutoutImage(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/upload",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        CutoutMultipartImpl(bitmap, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 图片上色
     *
     * @param bitmap
     * @return 上色后图片的下载链接
     */
    suspend fun colorImage(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean {
        // Caps the upload size before the request. The image is rescaled only when either side is
        // strictly greater than 2000, so 2500x1200 or 1500x2001 is rescaled, while exactly
        // 2000x2000 passes through untouched.
        val finalBitmap = if (bitmap.width > 2000 || bitmap.height > 2000) {
            // BitmapUtil.scaleBitmap receives 2000 as both limits. Its result replaces the
            // caller's bitmap for this request only, and the caller's instance is not recycled
            // here.
            BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        } else {
            // Images within the limit go on as the caller's own instance, unchanged.
            bitmap
        }
        // Only the possibly scaled finalBitmap reaches ColorMultipartImpl. That builder gets just
        // the config, while the analysis map and options go to startEnergyService directly.
        return EngineRepository.getInstance().startEnergyService(
            "v5/addColor",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ColorMultipartImpl(finalBitmap, aiServiceConfig)
        )
    }

    /**
     * 动态表情同款
     *
     * @param bitmap 需要识别人脸的图片
     * @param templateId 使用的动态表情的模板ID
     * @param faceEnhance true 启动脸部美化 false 关闭脸部美化
     * @return 生成后的动态表情
     */
    suspend fun dynamicFace(
        bitmap: Bitmap,
        templateId: String,
        faceEnhance: Boolean = true,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean {
        // Applies the same 2000-pixel cap as colorImage before the face-driving request. For a
        // 4000x3000 photo the width test already holds, so scaleBitmap is called.
        val finalBitmap = if (bitmap.width > 2000 || bitmap.height > 2000) {
            // The scaled result, not the original, is what reaches DynamicFaceMultipartImpl
            // together with templateId and faceEnhance, which defaults to true.
            BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        } else {
            // Bitmaps no larger than 2000 on either side skip scaling entirely, so no extra bitmap
            // is allocated for them.
            bitmap
        }
        // Posts to "v5/picFaceDriven" through startEnergyService. templateId is passed as is, with
        // no check here for an empty value.
        return EngineRepository.getInstance().startEnergyService(
            "v5/picFaceDriven",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            DynamicFaceMultipartImpl(finalBitmap, templateId, faceEnhance, aiServiceConfig)
        )
    }

    /**
     * 换老（包含查询系统vip接口）
     */
    suspend fun changeAge(
        bitmap: Bitmap,
        age: Int,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean {
        // Uses the same strict greater-than-2000 test. A 2000x3000 image is scaled because its
        // height exceeds the limit, even though its width does not.
        val finalBitmap = if (bitmap.width > 2000 || bitmap.height > 2000) {
            // Returns a bitmap bounded by 2000 on both limits, and only that bitmap is used for
            // the age request.
            BitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        } else {
            // An image already inside the limit is sent exactly as received.
            bitmap
        }
        // age is passed unchanged as an Int to ChangeAgeMultipartImpl, and no range check happens
        // in this method.
        return EngineRepository.getInstance().startEnergyService(
            "v5/changeAgePic",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            ChangeAgeMultipartImpl(finalBitmap, age, aiServiceConfig)
        )
    }

    /**
     * 天空替换（包含查询系统vip接口）
     */
    suspend fun replaceSkyImage(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/replaceSky",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ReplaceSkyMultipartImpl(bitmap, aiServiceConfig)
    )

    /**
     * 商用图生图
     */
    suspend fun imageToImage(
        bitmap: Bitmap,
        configJson: String,
        ratio: Float,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagetoimage",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageToImageMultipartImpl(bitmap, configJson, ratio, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 商用文生图（图生图）
     */
    suspend fun image2Image(
        filePath: String,
        configJson: String,
        similar: Float,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagetoimage",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        Image2ImageMultipartImpl(filePath, configJson, similar, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 商用文生图（图生图）
     */
    suspend fun image2Image2(
        filePath: String,
        configJson: String,
        similar: Float,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagetoimage",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        Image2Image2MultipartImpl(filePath, configJson, similar, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * AI扩图
     */
    suspend fun extendImage(
        bitmap: Bitmap,
        maskBitmap: Bitmap,
        configJson: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/extendimg",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ExtendImageMultipartImpl(bitmap, maskBitmap, configJson, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 智能马赛克
     */
    suspend fun smartMosaic(
        filePath: String,
        region: String,
        forced: Boolean,
        suffix: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 180 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = EngineRepository.getInstance().startEnergyService(
        "v5/trackupload",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        SmartMosaicMultipartImpl(filePath, region, forced, suffix, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 换脸拍照
     */
    suspend fun swapFace(
        facePath: String,
        materialPath: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/changeFacePic",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        SwapFaceMultipartImpl(facePath, materialPath, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 视频换脸
     */
    suspend fun tencentSwapVideoFace(
        facePath: String,
        picId: String,
        materialId: String,
        platFormId: String,
        materialType: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/changeFaceVideo",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TencentSwapVideoFaceMultipart(facePath, picId, materialId, platFormId, materialType, aiServiceConfig)
    )

    /**
     * 视频翻译
     * @param videoPath 视频地址
     * @param configJson 需要转换的参数
     */
    suspend fun videoTranslate(
        videoPath: String,
        configJson: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/videotranslate",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VideoTranslateMultipartImpl(videoPath, configJson, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     *视频换脸
     *  materialId : 素材资源的id
     * materialFaceIds: 素材人脸id (多张，用逗号表示 0，1，2，3)
     * userFacePaths: 用户的脸 （ "materialFaceIds" 与"userFacePaths"是一一对应的）
     */
    suspend fun swapVideoFace(
        materialId: String,
        materialFaceIds: List<String>,
        userFacePaths: List<String>,
        platFormId: String,
        materialType: String,
        requestType: Int,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 180 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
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
        )
    )

    /**
     * 文生图
     * @param style 风格信息拼接字符串（‘《画面风格》+《关键词》+《画框类型》’）
     */
    suspend fun textToImage(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 150 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttoimage",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToImageMultipartImpl(style, aiServiceConfig)
    )

    /**
     * 文生图(参考图)
     * @param style 分辨率信息拼接字符串（‘《分辨率例如 1024x1024》’）
     * * @param imgPath 图片路径
     */
    suspend fun textToImage2(
        style: String,
        imgPath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 150 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/refertoimage",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToImage2MultipartImpl(style, imgPath, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 文生视频
     * param style 风格信息拼接字符串（‘《画面风格》+《关键词》+《画框类型》’）
     */
    suspend fun textToVideo(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideo",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToVideoMultipartImpl(style, aiServiceConfig)
    )

    /**
     * 文生视频api(可灵)
     * param style 风格信息拼接字符串（‘《画面风格》+《关键词》+《画框类型》’）
     */
    suspend fun textToVideo2(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideonew",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToVideoMultipartImpl(style, aiServiceConfig)
    )

    /**
     *  文生视频api(可灵)
     * * @param style 风格信息拼接字符串（‘《画面风格》+《关键词》+《画框类型》’）
     */
    suspend fun textToVideo3(
        style: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideonew",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToVideo3MultipartImpl(style, aiServiceConfig)
    )

    /**
     * 图生视频
     */
    suspend fun imageToVideo(
        filePath: String,
        width: Float = 0f,
        height: Float = 0f,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideo",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageToVideoMultipartImpl(filePath, width, height, aiServiceConfig, ssAnalysisMap, aiServiceOptions),
    )

    /**
     * 图生文
     */
    suspend fun imageToText(
        filePath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
        style: String = "{}",
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagetotext",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageToTextMultipartImpl(filePath, aiServiceConfig, ssAnalysisMap, aiServiceOptions, style),
    )

    /**
     * 图片识别, 基于 Gemini-pro-vision模型, 支持多语言反馈
     * @param language 目标反馈语言, 传中文或英文
     * @param filePath 图片文件路径
     */
    suspend fun geminiImageToText(
        language: String,
        filePath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = EngineRepository.getInstance().startEnergyService(
        "v5/mmchatgpt",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        GeminiImageToTextMultipartImpl(language, filePath, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 图生视频 api(可灵)
     */
    suspend fun imageToVideo2(
        filePath: String,
        width: Float = 0f,
        height: Float = 0f,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideonew",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageToVideoMultipartImpl(filePath, width, height, aiServiceConfig, ssAnalysisMap, aiServiceOptions),
    )

    /**
     * 图生视频 api(可灵)
     *
     * @param style 风格信息拼接字符串（‘《画面风格》+《关键词》+《画框类型》’）
     */
    suspend fun imageToVideo3(
        filePath: String,
        width: Float = 0f,
        height: Float = 0f,
        style: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 300 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/texttovideonew",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageToVideo3MultipartImpl(filePath, width, height, style, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions),
    )

    /**
     * 翻译
     */
    suspend fun translate(
        content: String,
        source: String,
        target: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/translation",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TranslateMultipartImpl(content, source, target, aiServiceConfig)
    )

    /**
     * 智能字幕
     */
    suspend fun audioToText(
        audioPath: String,
        useItn: Boolean = false,
        dirtFilter: Boolean = false,
        captionType: String = "auto",
        usePunc: Boolean = false,
        language: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/videocaption",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        AudioToTextMultipartImpl(audioPath, useItn, dirtFilter, captionType, usePunc, language, aiServiceConfig)
    )

    /**
     * 人声分离
     */
    suspend fun audioSeparate(
        audioPath: String = "",
        audioUrl: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/separator",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        AudioSeparateMultipartImpl(audioPath, audioUrl, aiServiceConfig)
    )

    /**
     * AI局部修改
     * @param source 原图
     * @param mask 蒙版图
     * @param prompt 正向提示词
     * @param negativePrompt 负向提示词
     */
    suspend fun localEdit(
        source: Bitmap,
        mask: Bitmap,
        prompt: String,
        negativePrompt: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/localedit",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        LocalEditMultipartImpl(source, mask, prompt, negativePrompt, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 主体识别
     */
    suspend fun subjectDetect(
        bitmap: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/detect",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        SubjectDetectMultipartImpl(bitmap, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     *多图换脸
     */
    suspend fun imagesSwapFace(
        face: String,
        templates: List<String>,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/multimagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImagesSwapFaceMultipartImpl(face, templates, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 多人多脸换脸
     */
    suspend fun imageSwapFaces(
        source: String,
        faces: List<String>,
        targets: List<String>,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageSwapFacesMultipartImpl(source, faces, targets, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 多人脸回806换脸
     */
    suspend fun imageSwapFaces2(
        source: String,
        faceIndexes: MutableList<Int>,
        targets: List<String>,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/imagefaceswap",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageSwapFaces2MultipartImpl(source, faceIndexes, targets, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 多人脸检测
     */
    suspend fun imagesFaceDetect(
        imgUrl: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/imagefacedetect",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ImageFaceDetectMultipartImpl(imgUrl, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 数字人
     */
    suspend fun digital(
        imagePath: String,
        audioPath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/adiodriven",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        AudioDrivenMultipartImpl(imagePath, audioPath, aiServiceConfig)
    )

    /**
     * infinity百变人生
     * @param gender 性别 man woman
     * @param racial 种族 black 黑人 nonblack 非黑人
     */
    suspend fun wholeLife(
        bitmap: Bitmap,
        gender: String = "man",
        racial: String = "nonblack",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/wholelife",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        WholeLifeMultipartImpl(bitmap, gender, racial, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 文生音乐
     */
    suspend fun textToMusic(
        requestType: String,
        songStyle: String,
        songDescription: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 600 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
        retry: Int = 1
    ): AiServiceResultBean {
        // retry is the number of requests still allowed, not the number of extra attempts. Each
        // OTHER_ERROR reply recurses with retry - 1, and a value below 1 stops before any request
        // is sent. With the default 1, a first OTHER_ERROR leads to a call with 0 that returns at
        // once, so only one request goes out; passing 3 allows up to three requests.
        if (retry < 1) {
            // The limit result carries OTHER_ERROR, a fixed message and an empty third field. The
            // server's own message from the last attempt is not carried into it.
            return AiServiceResultBean(ErrorCode.OTHER_ERROR, "Retry limit exceeded", "")
        }
        // Sends the music request. The song inputs reach TextToMusicMultipartImpl with only the
        // config, while the options and analysis map go to startEnergyService.
        val result = EngineRepository.getInstance().startEnergyService(
            "v5/texttomusic",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            TextToMusicMultipartImpl(requestType, songStyle, songDescription, aiServiceConfig)
        )
        // Holds the local file path of the downloaded audio. It stays empty when no URL is present
        // or when every download attempt yields nothing, and that decides later whether the
        // enriched result or the raw result is returned.
        var path = ""
        // There are three branches. A SUCCESS with a non-empty data string goes on to parse and
        // download. OTHER_ERROR retries. Every other code, and also a SUCCESS with empty data,
        // takes the else branch and returns the server result unchanged.
        if (result.errorCode == ErrorCode.SUCCESS && result.data.isNotEmpty()) {
            // Covers JSON parsing and both download attempts. Any exception from them returns the
            // server result as it came, even though the request itself succeeded.
            try {
                // Throws if data is not a JSON object, for example a JSON array or plain text, and
                // the catch below turns that into returning the raw result.
                val json = JSONObject(result.data)
                // The same value is passed as the type argument to both download attempts, so the
                // primary file and the alternate file are requested alike.
                val type = "txt2music"
                // The primary URL key is optional. When it is absent, path stays empty and the
                // alternate key is tried next.
                if (json.has("musicUrl")) {
                    // Reads the primary URL with an empty default, so a missing value and an empty
                    // value are treated the same by the check that follows.
                    val url = json.optString("musicUrl", "")
                    // Skips the download for an empty URL rather than passing it to downloadFile.
                    if (url.isNotEmpty()) {
                        // The file name is the current time in milliseconds plus ".mp3". For
                        // example, a clock value of 123 gives "123.mp3".
                        val fileName = System.currentTimeMillis().toString() + ".mp3"
                        // downloadFile returns a nullable String here, and orEmpty maps null to
                        // "". A failed primary download therefore leaves path empty and lets the
                        // alternate URL run. The 0 argument is forwarded as is.
                        path = ServiceApis.downloadFile(url, fileName, 0, type).orEmpty()
                    }
                }
                // 主地址下载失败时使用备用地址
                if (path.isEmpty() && json.has("musicUrlAlt")) {
                    // Reached only while path is still empty: there was no primary key, the
                    // primary URL was empty, or the primary download returned null or an empty
                    // string.
                    val urlAlt = json.optString("musicUrlAlt", "")
                    // An empty alternate URL leaves path empty, which leads to the raw server
                    // result being returned at the end.
                    if (urlAlt.isNotEmpty()) {
                        // The primary attempt's name is scoped to its own block, so a new name is
                        // built here. Both names come from the clock and can be equal if the two
                        // attempts fall in the same millisecond.
                        val fileName = System.currentTimeMillis().toString() + ".mp3"
                        // Makes the same download call as the primary attempt; a null result again
                        // becomes "", so path stays empty when this attempt also fails.
                        path = ServiceApis.downloadFile(urlAlt, fileName, 0, type).orEmpty()
                    }
                }
            } catch (e: Exception) {
                // Parsing or download failures end here with the unmodified server result. The
                // caller still sees SUCCESS and the URLs in data, but gets no local path.
                return result
            }
        } else if (result.errorCode == ErrorCode.OTHER_ERROR) {
            // 服务端返回其他错误时重试
            return textToMusic(
                requestType,
                songStyle,
                songDescription,
                aiServiceConfig,
                ssAnalysisMap,
                aiServiceOptions,
                retry - 1
            )
        } else {
            // These codes get no retry and no download, so the caller receives exactly what
            // startEnergyService produced. That includes SUCCESS responses whose data is empty.
            return result
        }
        // Wraps the analytics report and the construction of the result. An exception from either
        // falls back to the raw server result.
        try {
            // A non-empty path means one of the two download attempts produced a file path.
            if (path.isNotEmpty()) {
                // Records a fixed analytics event only on this path, so a success whose audio was
                // not downloaded is not counted by this event.
                analysis("文生音_成功率_下载完成")
                // Builds a new SUCCESS bean. The error message is copied from the server result,
                // the local path takes the third position, and the raw server JSON stays available
                // in data.
                return AiServiceResultBean(ErrorCode.SUCCESS, result.errorMessage, path, data = result.data)
            }
        } catch (e: Exception) {
            // A failure while reporting or building the enriched bean still returns the server's
            // result rather than propagating.
            return result
        }
        // Reached when the request succeeded but path is empty. The caller gets the server result
        // with SUCCESS and the raw JSON but no local file, and must handle the URLs itself.
        return result
    }


    /**
     * 文生歌词
     * 根据文本描述通过AI生成歌词
     */
    suspend fun textToLyrics(
        text: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = EngineRepository.getInstance().startEnergyService(
        "v5/texttolyrics",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToLyricsMultipartImpl(text, aiServiceConfig)
    )

    /**
     * local repair
     * */
    suspend fun localRepair(
        source: Bitmap,
        mask: Bitmap,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = EngineRepository.getInstance().startEnergyService(
        "v5/fooocusinpaint",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        LocalRepairMultipartImpl(source, mask, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 换发型
     */
    suspend fun changeHairStyle(
        source: Bitmap,
        configJson: String,
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean = EngineRepository.getInstance().startEnergyService(
        "v5/hairstyle",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ChangeHairStyleMultipartImpl(source, configJson, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 音乐转歌词
     *
     */
    suspend fun musicToLyric(
        filePath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), timeout = 600 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/lrc",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        MusicToLyricMultipartImpl(filePath, "", aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 文本（图片）审核
     *
     */
    suspend fun examineSensitive(
        filePath: String = "",
        content: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), timeout = 600 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/examine",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ExamineMultipartImpl(filePath, content, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * AI翻唱
     */
    suspend fun musicCover(
        srcPath: String,
        refPath: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), timeout = 600 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/musiccover",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        MusicCoverMultipartImpl(srcPath, refPath, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 换装
     *
     * @param clothesFilePathOrUrl 待换衣服图片文件
     */
    suspend fun changeClothes(
        clothesFilePathOrUrl: String,
        personFilePath: String,
        configJson: String = "",
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 120 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/dressup",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ChangeClothesMultipartImpl(clothesFilePathOrUrl, personFilePath, configJson, checkType, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 视频人脸检测
     */
    suspend fun videoFaceDetect(
        videoFilePathOrUrl: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 120 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/faceDetect",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VideoFaceDetectMultipartImpl(videoFilePathOrUrl, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * gpt图片对话
     * chatGPT对话
     * @param requestData 对话的消息数据
     * @param model 16k gpt-3.5-turbo gpt-4 gpt-4-turbo
     */
    suspend fun multimodalChat(
        requestData: RequestData,
        model: String = "16k",
        chatModel: String = "",
        platFormId: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 120 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/mmchatgpt",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ChatMultipartImpl(Gson().toJson(requestData), model, chatModel, platFormId, aiServiceConfig)
    )

    /**
     * gpt
     * chatGPT对话
     * @param requestData 对话的消息数据
     * @param model 16k gpt-3.5-turbo gpt-4
     */
    suspend fun gptChat(
        requestData: RequestData,
        model: String = "16k",
        chatModel: String = "",
        platFormId: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 120 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/chatgpt",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        ChatMultipartImpl(Gson().toJson(requestData), model, chatModel, platFormId, aiServiceConfig)
    )

    /**
     * 文生语音
     */
    suspend fun textToVoice(
        configJson: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>,
        aiServiceOptions: AiServiceOptions,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/texttovoice",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        TextToVoiceMultipartImpl(configJson, aiServiceConfig)
    )

    /**
     * 获取凉面引擎AssistantId
     */
    suspend fun getAssistantId(
        configJson: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>,
        aiServiceOptions: AiServiceOptions,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/assistantId",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        GetAssistantIdMultipartImpl(configJson, aiServiceConfig)
    )

    /**
     * 文字识别接口
     */
    suspend fun ocr(
        filePath: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>,
        aiServiceOptions: AiServiceOptions,
        lineOut: Boolean = true,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/ocr",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        OcrMultipartImpl(filePath, aiServiceConfig, ssAnalysisMap, aiServiceOptions, lineOut)
    )


    /**
     * 声音转换接口
     */
    suspend fun voiceConvert(
        filePath: String,
        config: String,
        aiServiceConfig: AiServiceConfig,
        ssAnalysisMap: Map<String, Any>,
        aiServiceOptions: AiServiceOptions,
    ) = EngineRepository.getInstance().startEnergyService02(
        "v5/transcriptions",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VoiceConvertMultipartImpl(filePath, config, aiServiceConfig)
    )

    /**
     * 视频换背景
     */
    suspend fun videoMatting(
        videoPathOrUrl: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 150 * 1000L),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/videomatting",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        VideoMattingMultipartImpl(videoPathOrUrl, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 一键去水印
     */
    suspend fun videoRemove(
        videoPathOrUrl: String,
        config: String,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ) = EngineRepository.getInstance().startEnergyService(
        "v5/videoremove",
        aiServiceConfig,
        aiServiceOptions,
        ssAnalysisMap,
        RemoveVideoMultipartImpl(videoPathOrUrl, config, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
    )

    /**
     * 声音复刻
     */
    suspend fun voiceClone(
        filePath: String,
        configJson: String = "",
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean {
        // Uses startEnergyService02 rather than startEnergyService, as the chat, OCR,
        // text-to-voice, voice conversion and multi-image face methods do. Moving a method between
        // the two changes which repository path handles its request.
        return EngineRepository.getInstance().startEnergyService02(
            "v5/voiceclone",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            VoiceCloneMultipartImpl(filePath, configJson, aiServiceConfig, ssAnalysisMap, aiServiceOptions)
        )
    }

    /**
     * 可灵视频生成
     * file01&file02
     * file01_ 控制图第一帧
     * file02_ 控制图最后一帧
     * files
     * 上传图片  地址
     *  contentJson
     * 内容，非空 说明提交的是模板，根据模板生成视频 否 则直接上传图片生成视频
     */
    suspend fun videoCreate(
        file01: String = "",
        file02: String = "",
        files: List<String> = arrayListOf(),
        contentJson: String = "",
        materialId: String = "",
        jsonUrl: String = "",
        checkType: Int = 0,
        aiServiceConfig: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip()),
        ssAnalysisMap: Map<String, Any>? = null,
        aiServiceOptions: AiServiceOptions? = null,
    ): AiServiceResultBean {
        // Nothing is validated here: every input defaults to empty, so a bare call still posts to
        // "v5/videocreate". The builder's argument order differs from this method's, with
        // checkType right after contentJson and before materialId and jsonUrl. Because materialId
        // and jsonUrl are both Strings, swapping them would compile without error.
        return EngineRepository.getInstance().startEnergyService(
            "v5/videocreate",
            aiServiceConfig,
            aiServiceOptions,
            ssAnalysisMap,
            VideoCreateMultipartImpl(
                file01,
                file02,
                files,
                contentJson,
                checkType, materialId, jsonUrl, aiServiceConfig, ssAnalysisMap, aiServiceOptions
            )
        )
    }


    //中断网络请求
    suspend fun cancelTask(
        aiFunction: AiFunAction,
        config: AiServiceConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), 90 * 1000L),
    ): Unit = withContext(Dispatchers.IO) {
        // Runs the package-level cancelTask through the cancelTaskAction alias on the IO
        // dispatcher, and the alias keeps the call from resolving to this member. The default
        // config is built fresh, so its VIP flag is read at cancel time rather than taken from the
        // request being cancelled.
        cancelTaskAction(aiFunction, config)
    }

}
