/*
 * Drives an AI template home screen. On creation it registers with the event bus, fetches the
 * material groups for the install's attribution source, reads points-task state and starts
 * preloading tool configuration. Network items are mapped into MaterialGroupModel and
 * MaterialModel with absolute URLs, and the result is published through uiState as Loading,
 * Success or Error. Click handlers turn those models, or the tool config, into launch arguments
 * for the upload, text-to-video, template list and points-task screens, and each handler logs an
 * analytics event. A sign-in event resets the task state, and the bus registration made in init is
 * undone in onCleared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.attribution.AttributionRepository
import com.jalvomex.editor.slideshow.songs.record.album.attribution.AttributionSource
import com.jalvomex.editor.slideshow.songs.record.album.data.ToolConfigRepository
import com.jalvomex.editor.slideshow.songs.record.album.event.SignInCompletedEvent
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZMaterialItem
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZMaterialTypeWithMaterialList
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsTaskState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsTaskActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.MaterialItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.MaterialType
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.TemplateListActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.TemplateListData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import timber.log.Timber

class AiTemplateViewModel : ViewModel() {

    companion object {
        /**
         * List keys picked by resolveHomeMaterialLocalType: UAC attribution requests the second
         * key, organic installs request the first.
         */
        const val MATERIAL_HOME_MATERIAL           = "Template2025"
        const val MATERIAL_HOME_MATERIAL_UAC       = "Template2026"
    }

    /**
     * Starts as a non-refreshing Loading state, so the first render shows a full load before
     * loadData has run.
     */
    private val _uiState = MutableStateFlow<AiTemplateUiState>(AiTemplateUiState.Loading(false))
    val uiState: StateFlow<AiTemplateUiState> = _uiState.asStateFlow()

    /**
     * Set once by loadPointsData during init; nothing in this class updates it afterwards.
     */
    private val _hasClaimableTask = MutableStateFlow(false)
    val hasClaimableTask: StateFlow<Boolean> = _hasClaimableTask.asStateFlow()

    /**
     * HAS_REWARD while today's sign-in is still open; it returns to NORMAL on a sign-in event.
     */
    private val _taskState = MutableStateFlow(PointsTaskState.NORMAL)
    val taskState: StateFlow<PointsTaskState> = _taskState.asStateFlow()

    init {
        // Registering here lets onSignInCompleted receive events for the ViewModel's whole life;
        // onCleared must unregister, or the bus keeps a reference to a cleared ViewModel.
        EventBus.getDefault().register(this)
        // loadData and loadToolConfig only launch coroutines, so init does not block;
        // loadPointsData runs synchronously.
        loadData()
        loadPointsData()
        loadToolConfig()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; it only resets the state and does not re-read SPUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignInCompleted(event: SignInCompletedEvent) {
        _taskState.value = PointsTaskState.NORMAL
    }

    /**
     * Every failure path (null response, retCode other than 1, or a thrown exception) ends in
     * Error. Overlapping calls each launch their own coroutine, so whichever finishes last sets
     * the final state.
     */
    fun loadData(isRefreshing: Boolean = false) {
        viewModelScope.launch {
            _uiState.value = AiTemplateUiState.Loading(isRefreshing)
            try {
                val localType = resolveHomeMaterialLocalType()
                val response = YZHTTPRequestManager.getNewMaterialTypeListWithMaterialListSuspend(localType)
                if (response != null && response.retCode == 1) {
                    // A missing base leaves relative paths unchanged when they are concatenated
                    // later.
                    val resourceUrl = response.resourceUrl ?: ""
                    // A null typeList still counts as Success, with no groups.
                    val groups = response.typeList?.map { it.toMaterialGroupModel(resourceUrl) } ?: emptyList()
                    _uiState.value = AiTemplateUiState.Success(groups)
                } else {
                    _uiState.value = AiTemplateUiState.Error()
                }
            } catch (e: Exception) {
                Timber.tag("AiTemplate").e(e, "loadData failed")
                _uiState.value = AiTemplateUiState.Error()
            }
        }
    }

    /**
     * Fire-and-forget. Tool clicks can arrive before it finishes, which is why onToolClick and
     * onMaterialClick handle a null model.
     */
    private fun loadToolConfig() {
        viewModelScope.launch {
            ToolConfigRepository.ensureLoaded()
        }
    }

    /**
     * The when has no else, so AttributionSource has exactly these two cases and adding one forces
     * a change here.
     */
    private fun resolveHomeMaterialLocalType(): String {
        return when (AttributionRepository.sourceOrOrganic(App.get())) {
            AttributionSource.UAC     -> MATERIAL_HOME_MATERIAL_UAC
            AttributionSource.ORGANIC -> MATERIAL_HOME_MATERIAL
        }
    }

    /**
     * The id becomes a string, a null name becomes empty and a null material list gives a group
     * with no items.
     */
    private fun YZMaterialTypeWithMaterialList.toMaterialGroupModel(resourceUrl: String): MaterialGroupModel =
        MaterialGroupModel(
            id = this.id.toString(),
            name = this.name ?: "",
            resourceUrl = resourceUrl,
            items = this.materialList?.map { it.toMaterialModel(resourceUrl) } ?: emptyList()
        )

    private fun YZMaterialItem.toMaterialModel(
        resourceUrl: String
    ): MaterialModel {
        // Matched case-insensitively; both spellings map to TEXT_TO_VIDEO, and any other value,
        // null included, maps to MAGIC_FX.
        val functionType = when (this.multiPara?.function?.lowercase()) {
            "texttovideo",
            "text2video" -> MaterialFunctionType.TEXT_TO_VIDEO
            else -> MaterialFunctionType.MAGIC_FX
        }
        // Prefers the first dynamic entry and falls back to the first picture. With base B, a null
        // dynamic list and picture "a/b.jpg", the result is B + "a/b.jpg". If neither exists it is
        // empty rather than the bare base.
        val coverUrl = run {
            val dynamicRel = this.dynamicNameUrl?.firstOrNull()?.url ?: ""
            val picRel = this.materialPicUrl?.firstOrNull()?.url ?: ""
            val bestRel = dynamicRel.ifEmpty { picRel }
            if (bestRel.isEmpty()) "" else resourceUrl + bestRel
        }

        // 仅 frame / element 功能需要按序号 1..3 的样本图
        val sampleImages = mutableMapOf<Int, String>()
        val sampleSizes = mutableMapOf<Int, Pair<Int, Int>>()
        if (this.multiPara?.function?.lowercase() in
            listOf("frame", "element")) {
            this.materialPicUrl?.forEach { info ->
                val rel = info.url ?: return@forEach
                // The index is taken from the file name up to the first underscore:
                // "img/2_cover.png" gives 2, while "img/cover.png" gives "cover.png", which is not
                // an int and is skipped.
                val brandId = rel.substringAfterLast("/")
                    .substringBefore("_").toIntOrNull() ?: return@forEach
                // Only slots 1 to 3 are kept; a later picture with the same index overwrites the
                // earlier one.
                if (brandId in 1..3) {
                    sampleImages[brandId] = resourceUrl + rel
                    // 同时缓存宽高
                    val w = info.w
                    val h = info.h
                    // A size is stored only when both dimensions are positive, so sampleSizes can
                    // hold fewer keys than sampleImages.
                    if (w != null && w > 0 && h != null && h > 0) {
                        sampleSizes[brandId] = w to h
                    }
                }
            }
        }
        // The name falls back to the Chinese name and then to empty. categoryId tries
        // consumableType, then multiPara.consumeType, then materialType. jsonUrl gets the base
        // prefix only when an entry exists.
        return MaterialModel(
            id                 = this.id.toString(),
            name               = this.materialName ?: this.materialNameZH ?: "",
            iconUrl            = coverUrl,
            isNew              = this.isNew == 1,
            isPro              = this.isPro == 1,
            isHot              = this.isHot == 1,
            functionType       = functionType,
            rawFunction        = this.multiPara?.function ?: "",
            platformId         = this.multiPara?.platform ?: "",
            categoryId         = this.consumableType ?: this.multiPara?.consumeType ?: this.materialType ?: "",
            jsonUrl            = this.jsonUrl?.firstOrNull()?.url?.let { resourceUrl + it } ?: "",
            sampleImageUrls    = sampleImages,
            sampleImageSizes   = sampleSizes,
            materialPaper      = this.materialPaper ?: ""
        )
    }

    /**
     * refresh and retry differ only in the Loading flag they publish before the same request.
     */
    fun refresh() = loadData(isRefreshing = true)

    fun retry() = loadData(isRefreshing = false)

    /**
     * Navigation happens first and the analytics event second; both whens cover every tool type,
     * so each click logs exactly one event.
     */
    fun onToolClick(context: Context, toolType: AiTemplateToolType) {
        when (toolType) {
            AiTemplateToolType.FRAMES -> {
                // 配置未就绪时以 function="frame" 的默认 model 兜底
                val model = ToolConfigRepository.getMagicFxItemModel("frame")
                    ?: MagicFxItemModel(function = "frame")
                MagicFxUploadActivity.startActivity(context, model)
            }
            AiTemplateToolType.ELEMENTS -> {
                // 配置未就绪时以 function="element" 的默认 model 兜底
                val model = ToolConfigRepository.getMagicFxItemModel("element")
                    ?: MagicFxItemModel(function = "element")
                MagicFxUploadActivity.startActivity(context, model)
            }
            AiTemplateToolType.TEXT_TO_VIDEO -> {
                // 配置未就绪时不带 materialId/categoryId/platformId 进入文生视频页
                val model = ToolConfigRepository.getMagicFxItemModel("texttovideo")
                if (model != null) {
                    TextToVideoActivity.startActivity(
                        context,
                        toolMaterialId  = model.materialId,
                        toolConsumeType = model.categoryId,
                        toolPlatformId  = model.platformId
                    )
                } else {
                    TextToVideoActivity.startActivity(context)
                }
            }
        }
        // Each tool type has a fixed event name, separate from the template click event.
        val event = when (toolType) {
            AiTemplateToolType.FRAMES -> "首页_首尾帧"
            AiTemplateToolType.ELEMENTS -> "首页_多主体"
            AiTemplateToolType.TEXT_TO_VIDEO -> "首页_文生视频"
        }
        analysis(event)
    }


    /**
     * The analytics event is logged before dispatch, so it is recorded even for UNKNOWN materials
     * that do not navigate.
     */
    fun onMaterialClick(context: Context, material: MaterialModel) {

        analysis("首页_模版")
        when (material.functionType) {
            MaterialFunctionType.TEXT_TO_VIDEO -> {
                // 从 ToolConfigRepository 读取文生视频工具配置
                val aiImageVideoModel = ToolConfigRepository.getMagicFxItemModel("texttovideo")
                // The template id is passed as materialId, and the tool's own materialId is passed
                // as toolMaterialId.
                if (aiImageVideoModel != null) {
                    TextToVideoActivity.startActivityWithMaterial(
                        context,
                        materialId  = material.id,
                        toolMaterialId  = aiImageVideoModel.materialId,
                        toolConsumeType = aiImageVideoModel.categoryId,
                        toolPlatformId  = aiImageVideoModel.platformId
                    )
                } else {
                    TextToVideoActivity.startActivityWithMaterial(context, material.id)
                }
            }
            MaterialFunctionType.MAGIC_FX -> {
                // 将示例图按 index 序列化为 JSON 传给上传页,key 使用 String
                val sampleJson = if (material.sampleImageUrls.isNotEmpty()) {
                    val rawMap: Map<String, Any?> = material.sampleImageUrls
                        .mapKeys { (k, _) -> k.toString() }
                    JSONObject(rawMap).toString()
                } else ""
                // 样本图的宽高,序列化为 { "1": {"w":W,"h":H}, ... }
                val sampleSizeJson = if (material.sampleImageSizes.isNotEmpty()) {
                    // Built by hand; the first flag puts commas only between entries. For example,
                    // {1:(720,1280), 3:(1080,1080)} becomes
                    // {"1":{"w":720,"h":1280},"3":{"w":1080,"h":1080}}.
                    buildString {
                        append("{")
                        var first = true
                        material.sampleImageSizes.forEach { (idx, wh) ->
                            if (!first) append(",")
                            first = false
                            append("\"").append(idx).append("\":{\"w\":")
                                .append(wh.first).append(",\"h\":").append(wh.second).append("}")
                        }
                        append("}")
                    }
                } else ""
                // The template id fills both fxMaterialId and materialId, and categoryId carries
                // the fallback chosen in toMaterialModel.
                val fxItem = MagicFxItemModel(
                    fxMaterialId    = material.id,
                    materialId      = material.id,
                    modelName       = material.name,
                    imagePath       = material.iconUrl,
                    function        = material.rawFunction,
                    platformId      = material.platformId,
                    jsonUrl         = material.jsonUrl,
                    sampleImageUrls = sampleJson,
                    sampleImageSizesJson = sampleSizeJson,
                    materialPaper   = material.materialPaper,
                    categoryId      = material.categoryId
                )
                // Unlike the tool launches in onToolClick, this launch passes comeInHome = true.
                MagicFxUploadActivity.startActivity(context, fxItem, comeInHome = true)
            }
            MaterialFunctionType.UNKNOWN -> {
                // 未知类型不跳转,只记录日志
                Timber.tag("AiTemplate").w("onMaterialClick: unknown functionType, rawFunction=${material.rawFunction}")
            }
        }
    }

    /**
     * Converts the group back into list data. Ids that do not parse as integers become 0, both for
     * the type and for each item.
     */
    fun onSeeAllClick(context: Context, group: MaterialGroupModel) {
        analysis("模版列表_点击_${group.name}")
        val type = MaterialType(
            id   = group.id.toIntOrNull() ?: 0,
            name = group.name
        )
        val data = TemplateListData(
            materialType = type,
            resourceUrl  = group.resourceUrl,
            materialItemArr = group.items.map { item ->
                MaterialItem(
                    materialId         = item.id.toIntOrNull() ?: 0,
                    materialName       = item.name,
                    materialIconUrl    = item.iconUrl,
                    isNew              = item.isNew,
                    isPro              = item.isPro,
                    isHot              = item.isHot,
                    function           = item.rawFunction,
                    jsonUrl            = item.jsonUrl,
                    materialPaper      = item.materialPaper,
                    consumableType     = item.categoryId,
                    platformId         = item.platformId
                )
            }
        )
        TemplateListActivity.startActivity(context, data)
    }

    /**
     * Both reads happen synchronously at init only; task state changes later reach this ViewModel
     * only through the sign-in event.
     */
    private fun loadPointsData() {
        _hasClaimableTask.value = PointsManager.getInstance().hasClaimableTask()
        val isSignedIn = SPUtil.isSignedInToday()
        _taskState.value = if (isSignedIn) PointsTaskState.NORMAL else PointsTaskState.HAS_REWARD
    }

    /**
     * Opens the task screen first and then logs the click.
     */
    fun onTaskClick(context: Context) {
        PointsTaskActivity.startActivity(context)
        analysis("任务_点击")
    }
}
