/*
 * Lists the AI functions the service supports, pairing each one with an alias name and a function
 * tag. Callers get the tag through functionTag. Several entries share the same tag, so a tag alone
 * cannot be mapped back to one entry. Tags keep their case exactly as written, so any equality
 * comparison against them is case-sensitive.
 */
package com.sysalor.aiservice.api

/**
 * aliasName and funTag are independent strings; in some entries they are identical, in most they
 * differ.
 */
enum class AiFunAction(val aliasName: String, val funTag: String) {
    ENERGY_CARTOON("EnergyCartoon", "animeAvatar"),//动漫化
    ENERGY_CHANGE_COLOR("EnergyChangeColor", "addColor"),//换色
    ENERGY_CHANGE_AGE("EnergyChangeAge", "changeAgePic"),//年龄变换
    ENERGY_GENERAL_SEGMENT("EnergyGeneralSegment", "matting"),//人像抠图
    ENERGY_DYNAMIC_FACE("EnergyDynamicFace", "picFaceDriven"),//图像面部驱动
    ENERGY_ENHANCE("EnergyEnhance", "increase"),

    ENERGY_REMOVE_OBJECT("EnergyRemoveObject", "picremove"),//删除目标

    ENERGY_REPLACE_SKY("EnergyReplaceSky", "replaceSky"),


    VOLC_SKY_SEGMENT("SkySegment", ""),//天空分割

    /**
     * Seven entries from here through VOLC_IMAGE_FLOW all carry the tag upload and differ only by
     * aliasName.
     */
    VOLC_GENERAL_SEGMENT("GeneralSegment", "upload"),//万能分割模式
    VOLC_CONVERT_PHOTO("ConvertPhoto", "upload"),//风格化
    VOLC_ENHANCE_PHOTO("EnhancePhoto", "upload"),//美化
    VOLC_OVER_RESOLUTION("OverResolution", "upload"),
    VOLC_EMOTICON_EDIT("EmoticonEdit", "upload"),//人像表情包
    VOLC_JP_CARTOON("JPCartoon", "upload"),//日漫化
    VOLC_IMAGE_FLOW("ImageFlow", "upload"),

    VOLC_TEXT_ORC("TextOrc", "ocr"),//文字识别

    IMAGE_TO_IMAGE("ImageToImage", "imagetoimage"),//图生图 任务
    EXTEND_IMAGE("ExtendImage", "extendimg"),//扩图 任务
    SMART_MOSAIC("SmartMosaic", "trackupload"),//马赛克涂抹 任务
    IMAGE_SWAP_FACE("SwapFace", "changefacepic"),//图片换脸 任务

    TEXT_TO_IMAGE("TextToImage", "texttoimage"),//文生图
    /**
     * aliasName equals funTag here, and it is lowercase, unlike most aliases.
     */
    TEXT_TO_IMAGE2("refertoimage", "refertoimage"),


    TEXT_TO_VIDEO("TextToVideo", "texttovideo"),//文生视频
    TEXT_TO_VIDEO_EXTEND("TextToVideoExtend", "videoextend"),//文生视频的视频扩展
    /**
     * Shares the tag texttovideo with TEXT_TO_VIDEO, so the two differ only in aliasName.
     */
    IMAGE_TO_VIDEO("ImageToVideo", "texttovideo"),//图生视频

    TEXT_TO_VIDEO2("TextToVideo2", "texttovideonew"),//文生视频 新接口
    /**
     * Shares texttovideonew with TEXT_TO_VIDEO2.
     */
    IMAGE_TO_VIDEO2("ImageToVideo2", "texttovideonew"),//图生视频 新接口


    COMFY_UI_TO_VIDEO("ComfyUiToVideo", "comfyuitovideo"),

    IMAGE_TO_TEXT("ImageToText", "imagetotext"),//图生文
    TRANSLATION("Translation", "translation"),//文本翻译
    VIDEO_SWAP_FACE("VideoSwapFace", "videofaceswap"),//视频换人

    VIDEO_TRANSLATE("videotranslate", "videotranslate"),//视频翻译

    FACE_DETECT("FaceDetect", "facedetect"),//人脸关键点检测

    AUDIO_TO_TEXT("AudioToText", "videocaption"),//识别字幕


    NOISE_SEPARATOR("NoiseSeparator", "separator"),//人声伴奏提取
    LOCAL_EDIT("LocalEdit", "localedit"),//局部编辑
    SUBJECT_DETECT("SubjectDetect", "detect"),//主体检测

    /**
     * The tag uses mixed case, ChatGPTTranscription, unlike most lowercase tags.
     */
    VOICE_TO_TEXT("VoiceToText", "ChatGPTTranscription"),//语音转文字

    GPT_MINI("GptMini", "minigpt"),//小型GPT
    GPT_GEMINI("GptGEMINI", "mmchatgpt"),//Gemini

    AI_CHAT("AiChat", "ChatGPT"),
    AI_CHAT_GPT4("AiChatGpt4", "ChatGPT4"),//GPT 4

    TEXT_TO_VOICE("TextToVoice", "texttovoice"),//文字转语音

    IMAGE_SWAP_FACES("ImageSwapFaces", "imagefaceswap"),//图片换脸 多人


    IMAGES_SWAP_FACE("ImagesSwapFace", "multimagefaceswap"),

    IMAGE_FACE_DETECT("imagefacedetect", "imagefacedetect"),

    AUDIO_DRIVEN("AudioDriven", "adiodriven"),//数字人

    WHOLE_LIFE("WholeLife", "wholelife"),//全局美化



    TEXT_TO_MUSIC("TextToMusic", "texttomusic"),//文生音乐

    TEXT_TO_LYRICS("TextToLyrics", "texttolyrics"),


    LOCAL_REPAIR("LocalRepair", "fooocusinpaint"),//局部 重绘(涂抹)


    CHANGE_HAIR_STYLE("ChangeHairStyle", "hairstyle"),//换发型

    MUSIC_TO_LYRIC("MusicToLyric", "lrc"),//歌曲生成歌词

    MAGIC_CARTOON("MagicCartoon", "comic"),//魔法动漫

    EXAMINE("Examine","examine"),

    MUSIC_COVER("MusicCover","musiccover"),//音乐翻唱

    CHANGE_CLOTHES("ChangeClothes","dressup"),//换装

    VIDEO_REMOVE("VideoRemove","videoremove") ,//视频去水印

    VIDEO_MATTING("VideoMatting","videomatting"),//全局抠图


    GET_ASSISTANT_ID(" GetAssistantId","assistantId"),

    /**
     * Shares the tag ocr with VOLC_TEXT_ORC.
     */
    OCR("ocr","ocr"),

    KNOWLEDGE_OPERATE("KnowledgeOperate","knowledge_operate"),


    VOICE_CLONE("VoiceClone","voiceclone"),

    /**
     * The tag cancelVideo does not follow the alias wording. The semicolon closes the constant
     * list.
     */
    CANCEL_TASK("CancelTask","cancelVideo");



    /**
     * Returns funTag unchanged; it gives the same value as reading the property directly.
     */
    fun functionTag() = funTag
}
