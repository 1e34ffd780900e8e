/*
 * Hosts the text-to-video screen and turns the view model's one-off events into navigation.
 * onCreate reads the launch extras into the view model, then starts three collectors: a successful
 * generation opens the export preview, and the other two open the points purchase page and the
 * subscription page. The Compose content draws the screen with a notification overlay on top of
 * it. Tapping a video notification loads the saved record from the database and opens the export
 * page with it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotification
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationHost
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsPurchaseActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.VipViewStyle
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.launch

class TextToVideoActivity : ComponentActivity() {

    companion object {
        const val KEY_MATERIAL_ID = "key_material_id"
        const val KEY_TOOL_MATERIAL_ID = "key_tool_material_id"
        const val KEY_TOOL_CONSUME_TYPE = "key_tool_consume_type"
        const val KEY_TOOL_PLATFORM_ID = "key_tool_platform_id"

        /**
         * An empty argument is left out of the intent, and onCreate reads a missing key back as
         * "". Leaving a parameter at its default and passing "" therefore reach the view model as
         * the same value.
         */
        fun startActivity(
            context: Context,
            toolMaterialId: String = "",
            toolConsumeType: String = "",
            toolPlatformId: String = ""
        ) {
            context.startActivity(Intent(context, TextToVideoActivity::class.java).apply {
                if (toolMaterialId.isNotEmpty()) putExtra(KEY_TOOL_MATERIAL_ID, toolMaterialId)
                if (toolConsumeType.isNotEmpty()) putExtra(KEY_TOOL_CONSUME_TYPE, toolConsumeType)
                if (toolPlatformId.isNotEmpty()) putExtra(KEY_TOOL_PLATFORM_ID, toolPlatformId)
            })
        }

        /**
         * The material id is always put into the intent, even when it is empty. onCreate ignores
         * an empty id through isNullOrEmpty, so passing "" acts like calling startActivity.
         */
        fun startActivityWithMaterial(
            context: Context,
            materialId: String,
            toolMaterialId: String = "",
            toolConsumeType: String = "",
            toolPlatformId: String = ""
        ) {
            context.startActivity(Intent(context, TextToVideoActivity::class.java).apply {
                putExtra(KEY_MATERIAL_ID, materialId)
                if (toolMaterialId.isNotEmpty()) putExtra(KEY_TOOL_MATERIAL_ID, toolMaterialId)
                if (toolConsumeType.isNotEmpty()) putExtra(KEY_TOOL_CONSUME_TYPE, toolConsumeType)
                if (toolPlatformId.isNotEmpty()) putExtra(KEY_TOOL_PLATFORM_ID, toolPlatformId)
            })
        }
    }

    /**
     * The view model outlives configuration changes, but onCreate runs again on recreation and
     * repeats both init calls with the same intent extras.
     */
    private val viewModel: TextToVideoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#0A0A0A"))
        )

        // ===== 解析 extras =====
        val extraMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        // Falling back to "" keeps the arguments of initToolMaterial non-null whether or not the
        // caller supplied them.
        val extraToolMaterialId = intent.getStringExtra(KEY_TOOL_MATERIAL_ID) ?: ""
        val extraToolConsumeType = intent.getStringExtra(KEY_TOOL_CONSUME_TYPE) ?: ""
        val extraPlatformId = intent.getStringExtra(KEY_TOOL_PLATFORM_ID) ?: ""

        // The tool fields are passed in before initWithMaterialId runs, on every launch.
        viewModel.initToolMaterial(extraToolMaterialId, extraToolConsumeType, extraPlatformId)

        // The material init runs only for a non-null, non-empty id; for example, a null or ""
        // extra skips it.
        if (!extraMaterialId.isNullOrEmpty()) {
            viewModel.initWithMaterialId(extraMaterialId)
        }

        // 观察生成事件 → 跳转预览
        lifecycleScope.launch {
            // This collector is launched in lifecycleScope, so it keeps running until the activity
            // is destroyed, not just while it is visible. Events other than Success are ignored
            // here.
            viewModel.generateEventFlow.collect { event ->
                when (event) {
                    is TextToVideoGenEvent.Success -> {
                        // While the generation runs in the background, a Success event opens
                        // nothing from this screen.
                        if (!viewModel.isGeneratingInBackground.value) {
                            // The prompt is read from inputText when the event arrives, not when
                            // generation started, so later edits to the text show up in the
                            // preview model.
                            MagicFxExportActivity.startActivity(
                                this@TextToVideoActivity,
                                MagicFxItemModel(
                                    function = "texttovideo",
                                    resultVideoPath = event.videoPath,
                                    netWorkStatus = 1,
                                    prompt = viewModel.inputText.value,
                                )
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

        // 观察积分购买事件 → 启动积分购买页
        lifecycleScope.launch {
            // Each emission starts one purchase activity, so two emissions open it twice.
            viewModel.openPointsPurchaseEvent.collect {
                PointsPurchaseActivity.startActivity(this@TextToVideoActivity)
            }
        }

        // 观察会员订阅事件 → 启动订阅页
        lifecycleScope.launch {
            viewModel.openSubscribeEvent.collect {
                // Opened in FUNCTION purchase mode with the SUBSCRIPTION view style.
                SubscribeActivity.startActivity(
                    this@TextToVideoActivity,
                    AppPurchaseMode.FUNCTION,
                    VipViewStyle.SUBSCRIPTION
                )
            }
        }

        setContent {
            FilmixTheme {
                // Children of the Box stack in order, so the notification host declared last is
                // drawn over the screen.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Keying remember on the activity keeps the same lambda instance across
                    // recompositions instead of creating a new one each time.
                    val onBack = remember(this@TextToVideoActivity) { { finish() } }
                    // The history callback does nothing.
                    val onHistory = remember { {} }

                    TextToVideoScreen(
                        viewModel = viewModel,
                        onBack = onBack,
                        onHistory = onHistory
                    )

                    // This scope belongs to the composition, so a database lookup still running is
                    // cancelled when this content leaves the composition.
                    val scope = rememberCoroutineScope()
                    // The lambda is remembered against the scope and the activity so the host gets
                    // a stable callback.
                    val onNotificationClick: (AiVideoNotification) -> Unit =
                        remember(scope, this@TextToVideoActivity) {
                            { notification: AiVideoNotification ->
                                scope.launch {
                                    // The database instance is fetched on every click rather than
                                    // held in a field.
                                    val db = AppDatabase.getInstance(this@TextToVideoActivity)
                                    // Only VIDEO notifications lead anywhere; every other type is
                                    // ignored.
                                    when (notification.type) {
                                        AiNotificationType.VIDEO -> {
                                            // If no row matches entityId, the query returns null
                                            // and the click does nothing. Otherwise, each stored
                                            // field is copied into the model so the export page
                                            // sees the saved result.
                                            db.aiVideoDao().queryById(notification.entityId)?.let { entity ->
                                                MagicFxExportActivity.startActivity(
                                                    this@TextToVideoActivity,
                                                    MagicFxItemModel(
                                                        fxMaterialId = entity.fxMaterialId,
                                                        materialId = entity.materialId,
                                                        function = entity.function,
                                                        categoryId = entity.categoryId,
                                                        platformId = entity.platformId,
                                                        prompt = entity.prompt,
                                                        aspectRatio = entity.aspectRatio,
                                                        resultVideoPath = entity.resultVideoPath,
                                                        netWorkStatus = entity.netWorkStatus,
                                                        uploadImagePath = entity.uploadImagePath,
                                                        uploadImagePaths = entity.uploadImagePaths,
                                                    )
                                                )
                                            }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    // Aligned to the top center, above the screen drawn before it.
                    AiVideoNotificationHost(
                        onNotificationClick = onNotificationClick,
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }
        }
    }
}
