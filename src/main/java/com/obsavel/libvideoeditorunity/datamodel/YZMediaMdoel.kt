/*
 * Holds a theme's parsed settings as a mutable model: supported aspects and sizes, filter choice,
 * effect lists, header, tail, transition, music, stickers and timing values. Callers fill the
 * fields, then call resolveSupportSizes and resolveFilterName, which turn raw inputs into
 * supportSizes, themeTypeF and globalFilterName. getHeadClip and getTailClip search effectList for
 * typed entries. clone copies the model and clones its nested models and lists, so edits to those
 * parts of the copy do not reach the original.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZMediaMdoel: YZBaseModel() {

    var supportSizes: List<Any>? = null

    var supportedSize: Int = 0

    /**
     * 选中的视频总数
     */
    /// 选中的视频总数
    var clipNum: Int? = null
    /**
     * 主题的类型
     */
    // 主题的类型
    var translationType = 0
    /**
     * 特效类型
     */
    // 特效类型
    var fxType = 0

    /**
     * 运镜类型
     */
    // 运镜类型
    var moveType = 0

    /**
     * 用户选择的视频时长，便于FX主题的时长修改
     */
    // 用户选择的视频时长，便于FX主题的时长修改
    var totalDuration = 0

    /**
     * 对应开始主题文件TF文件的主题
     */
    // 对应开始主题文件TF文件的主题
    var title = ""

    var path = ""

    /**
     * 视频编辑引擎版本
     */
    // 引擎版本
    var eeVersion = ""

    var effectList = listOf<YZParserDataEffect>()


    var filterId: Int =0

    var needFull = false

    var isPro = false

    /**
     * Maps filterId to globalFilterName, overwriting the previous name on each call. A negative id
     * or any id not listed gives "none", so filterId 15 gives "lookup" while 12 gives "none".
     */
    fun resolveFilterName() {
        if(filterId < 0) {
            globalFilterName = "none"
            return
        }
        val name = when(filterId) {
            6 -> "sepia"
            7 -> "sketch"
            8 -> "georgia"
            9 -> "sahara"
            10 -> "polaroid"
            11 -> "retro"
            14 -> "monochrome"
            15 -> "lookup"
            16 -> "vignette"
            17 -> "tonecurve"
            23 -> "pink"
            24 -> "japenstyle"
            25 -> "oldphoto"
            26 -> "stdemboss"
            28 -> "hdr"
            30 -> "nashville"
            31 -> "lordkevin"
            32 -> "f1977"
            33 -> "xproii"
            34 -> "walden"
            35 -> "lomo"
            36 -> "valencia"
            37 -> "amaro"
            38 -> "hudson"
            39 -> "rise"
            40 -> "sierra"
            41 -> "brannan"
            42 -> "earlybird"
            43 -> "sutro"
            44 -> "toaster"
            45 -> "hefe"
            else -> "none"
        }
        globalFilterName = name
    }

    /**
     * 音乐配置
     */
    var musicConfig : String? = null


    /**
     * Returns the first effect whose type is 3, or null when there is none; getTailClip below does
     * the same for type 4.
     */
    fun getHeadClip(): YZParserDataEffect? {
        return effectList.find { it.type == 3 }
    }

    fun getTailClip(): YZParserDataEffect? {
        return effectList.find { it.type == 4 }
    }

    // supportSizes 为空时由 supportAspect 推导
    fun resolveSupportSizes() {
        // Sizes are derived only when supportSizes is null or empty and supportAspect has entries,
        // so supportAspect must be filled before this call. Unknown aspect strings are dropped,
        // e.g. "9-16", "1-1", "5-4" gives [5, 3].
        val needResolve = supportSizes.isNullOrEmpty()
        if(needResolve and supportAspect.isNotEmpty()) {
            supportSizes = supportAspect.mapNotNull { aspectModel ->
                when(aspectModel.aspect) {
                    "9-16" -> 5
                    "16-9" -> 1
                    "1-1" -> 3
                    "4-3" -> 2
                    "21-9" -> 6
                    "6-7" -> 7
                    else -> null
                }
            }
        }
        // Runs on both given and derived sizes. Any Int 3 sets themeTypeF true, and nothing here
        // sets it back to false, so [5, 3] leaves it true.
        supportSizes?.forEach { aspect ->
            if(aspect is Int && aspect == 3) {
                themeTypeF = true
            }
        }
    }

    /// 全局特效，片头，片尾，画中画，等参数
    var effectFeaturesList = listOf<YZKadianDataEffect>()
    var compositeWidth : Float = 0f // 画布宽
    var compositeHeight = 0f // 画布高
    var clip_duration: MutableList<Any> = arrayListOf()
    var frameAspect = 0f // imageView的宽高比例
    var frameScale = 0f // imageView的等比例
    var duration = 0f
    var slotList= listOf<YZAESlotListParserData>() // 主题Json数据

    // 原素材主题独有属性
     var userDurationArray: MutableList<Int> = arrayListOf() //原素材主题独有属性
    var start_time = 0f // 非原素材主题时间
    var end_time = 0f  //非原素材主题时间
     /**
      * Written by resolveFilterName; it stays "none" until that method runs with a listed id.
      */
     var globalFilterName = "none" //全局滤镜名称
     var isTransRand = false// 是否随机转场，true为随机转场，false为固定转场
     var themeTypeF = false //是否为FX主题
     var userSlotNum = 0 //用于记录关闭转场后随机的slot数量

    /**
     * 视频编辑引擎版本
     */
    var EngineType = false

    // 尺寸适配
    var supportAspect: MutableList<YZAEThemeAspectMdoel> = arrayListOf()
    var header : YZAEThemeHTMdoel? = null
    var tail  : YZAEThemeHTMdoel?  = null
    var transition : YZAEThemeFilterTransMdoel?= null

    var filter: YZAEThemeFilterTransMdoel? = null
    var music :YZParserDataMusic? = null
    var backgroundColor  = 0
    var global  : MutableList<YZAEThemeStickerMdoel> = arrayListOf()

    var global_sticker : MutableList<YZAEThemeStickerMdoel> = arrayListOf()
    var pip : MutableList<YZAEThemeStickerMdoel> = arrayListOf()

    /**
     * The cast needs super.clone to return this same runtime type. Nested models and the sticker,
     * aspect and effect lists are cloned item by item, while userDurationArray and clip_duration
     * get new lists holding the same elements.
     */
    override fun clone(): YZMediaMdoel {
        val baseModel = super.clone()
        val clone = baseModel as YZMediaMdoel
        clone.effectList = effectList.map { it.clone() }
        clone.effectFeaturesList = effectFeaturesList.map { it.clone() }
        clone.slotList = slotList.map { it.clone() }
        clone.music = music?.clone()
        clone.filter = filter?.clone()
        clone.header = header?.clone()
        clone.tail = tail?.clone()
        clone.transition = transition?.clone()
        clone.global = global.map { it.clone() }.toMutableList()
        clone.global_sticker = global_sticker.map { it.clone() }.toMutableList()
        clone.pip = pip.map { it.clone() }.toMutableList()
        clone.supportAspect = supportAspect.map { it.clone() }.toMutableList()
        clone.userDurationArray = userDurationArray.toCollection(ArrayList())
        clone.clip_duration = clip_duration.toCollection(ArrayList())
        return clone
    }

}
