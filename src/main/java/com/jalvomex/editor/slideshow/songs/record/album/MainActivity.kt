/*
 * Hosts the Compose UI and turns incoming intents into navigation. On a cold start, the launch
 * intent is handled once the main thread first goes idle, and the launch display runs 500 ms
 * later. Later intents arrive through onNewIntent. Three kinds of intent are recognized: remote
 * pushes marked is_remote_push, local AI-task notifications carrying an entity ID and a type, and
 * tab-switch requests. Each handler removes the extras it consumes so a redelivered intent is not
 * acted on twice. The in-app update launcher is registered in onCreate and passed to
 * LaunchDisplayManager. Lifecycle callbacks forward foreground, background and teardown events to
 * the push and update helpers.
 */
package com.jalvomex.editor.slideshow.songs.record.album

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.launch.AppUpdateHelper
import com.jalvomex.editor.slideshow.songs.record.album.launch.LaunchDisplayManager
import com.jalvomex.editor.slideshow.songs.record.album.push.DeepLinkRouter
import com.jalvomex.editor.slideshow.songs.record.album.push.NotificationLaunchDeferral
import com.jalvomex.editor.slideshow.songs.record.album.push.PushNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.push.PushNotificationReporter
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicExportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.main.MainTab
import com.jalvomex.editor.slideshow.songs.record.album.ui.main.MainTabSwitcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : ComponentActivity() {

    /**
     * Assigned in registerUpdateLauncher; the delayed launch-display runnable reads it, so
     * registration must come first.
     */
    private lateinit var updateLauncher: ActivityResultLauncher<IntentSenderRequest>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is the first step after super.onCreate.
        registerUpdateLauncher()
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(0xFF0A0A0A.toInt()),
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { AppRoot() }
        // 等主线程空闲后再处理启动 intent（路由/上报/跳转）。
        val pendingIntent = intent
        Looper.myQueue().addIdleHandler {
            if (NotificationLaunchDeferral.shouldRoute(isFinishing, isDestroyed)) {
                handleNotificationIntent(pendingIntent)
            }
            // Returning false removes the idle handler, so the launch intent is handled once.
            false
        }
        // 延迟 500ms 执行启动展示。
        Handler(Looper.getMainLooper()).postDelayed({ LaunchDisplayManager.performLaunchDisplay(this, updateLauncher) }, 500)
    }

    private fun registerUpdateLauncher() {
        updateLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            when (result.resultCode) {
                RESULT_OK -> {
                    Timber.tag("MainActivity").d("Update flow completed")
                }
                RESULT_CANCELED -> {
                    Timber.tag("MainActivity").d("Update flow canceled by user")
                    if (AppUpdateHelper.isImmediateUpdate()) {
                        Timber.tag("MainActivity").w("Immediate update canceled, closing app")
                    }
                }
                else -> {
                    // Any result code other than OK or CANCELED lands here and is logged with its
                    // value.
                    Timber.tag("MainActivity").w("Update flow failed: ${result.resultCode}")
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The notification handler runs before the tab switch. Tab-switch extras are read only
        // here, not for the launch intent in onCreate.
        handleNotificationIntent(intent)
        handleTabSwitchIntent(intent)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Called for every intent, including null, before the push and AI-task checks.
        DeepLinkRouter.deepLink(this, intent)
        
        // 远程推送消息交给 handleRemotePushClick 处理
        val isRemotePush = intent?.getBooleanExtra("is_remote_push", false) ?: false
        if (isRemotePush) {
            handleRemotePushClick(intent)
            return
        }
        
        // 本地 AI 任务通知：按类型打开对应的导出页
        val entityId = intent?.getLongExtra(App.EXTRA_NOTIFICATION_ENTITY_ID, -1L) ?: -1L
        // The -1 default marks the extra as absent, so any ID of 0 or more is treated as an
        // AI-task notification.
        if (entityId < 0 || intent == null) return
        val typeStr = intent.getStringExtra(App.EXTRA_NOTIFICATION_TYPE) ?: return
        // The extras are removed before the type is parsed, so an intent with an unknown type is
        // still consumed and not retried.
        intent.removeExtra(App.EXTRA_NOTIFICATION_ENTITY_ID)
        intent.removeExtra(App.EXTRA_NOTIFICATION_TYPE)

        val type = try {
            // valueOf throws IllegalArgumentException for an unknown name, and the catch drops the
            // intent silently.
            AiNotificationType.valueOf(typeStr)
        } catch (e: Exception) {
            return
        }

        // This scope is not tied to the activity lifecycle. The export screen is started from the
        // IO thread. If no row matches the ID, nothing is opened.
        CoroutineScope(Dispatchers.IO).launch {
            val db = AppDatabase.getInstance(this@MainActivity)
            when (type) {
                AiNotificationType.VIDEO -> {
                    val entity = db.aiVideoDao().queryById(entityId) ?: return@launch
                    // Copies the stored row into the model the export screen expects, field by
                    // field.
                    val magicFxItem = MagicFxItemModel(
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
                    MagicFxExportActivity.startActivity(this@MainActivity, magicFxItem)
                }
                AiNotificationType.MUSIC -> {
                    val entity = db.aiMusicDao().queryById(entityId) ?: return@launch
                    val reqModel = AiMusicGenerateReqModel(
                        musicTitle = entity.musicTitle,
                        musicImage = entity.musicImage,
                        musicUrl = entity.musicUrl,
                        musicUrlAlt = entity.musicUrlAlt,
                        musicLocalPath = entity.musicLocalPath,
                    )
                    AiMusicExportActivity.startActivity(
                        this@MainActivity,
                        reqModel,
                        AiMusicExportComeInType.NOTIFICATION,
                    )
                }
            }
        }
    }
    
    /**
     * 处理远程推送点击
     */
    private fun handleRemotePushClick(intent: Intent?) {
        if (intent == null) return
        
        // 提取推送关键参数
        val pushArrive = intent.getStringExtra("push_arrive") ?: ""
        // When push_type is missing, the click type defaults to "1"; the other values default to
        // empty strings.
        val pushType = intent.getStringExtra("push_type") ?: "1"
        val pushH5Url = intent.getStringExtra("push_h5_url") ?: ""
        val pushMsgId = intent.getStringExtra("push_msg_id") ?: ""
        
        // 清除标记，避免重复处理
        intent.removeExtra("is_remote_push")
        
        // 标记用户手动点击了通知栏
        SPUtil.setSP("notification_clicked_by_user", true)
        
        Timber.tag("MainActivity").d("Remote push click: arrive=$pushArrive, type=$pushType, h5Url=$pushH5Url")
        
        // 上报通知点击
        if (pushMsgId.isNotEmpty()) {
            PushNotificationReporter.reportClick(this, pushMsgId)
        }
        
        // 使用 DeepLinkRouter 进行路由分发
        DeepLinkRouter.route(
            context = this,
            arrive = pushArrive,
            clickType = pushType,
            h5Url = pushH5Url,
        )
    }

    private fun handleTabSwitchIntent(intent: Intent?) {
        val tabName = intent?.getStringExtra("extra_target_tab") ?: return
        // Removed before parsing, so an unknown tab name is also consumed and ignored.
        intent.removeExtra("extra_target_tab")
        val tab = try {
            MainTab.valueOf(tabName)
        } catch (_: Exception) {
            return
        }
        MainTabSwitcher.switchTo(tab)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        AppUpdateHelper.checkPendingUpdate()
        PushNotificationManager.onAppForeground(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onAppForeground in onResume, so push handling sees each visible period of
        // this activity.
        PushNotificationManager.onAppBackground(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the update helper whenever this activity is destroyed, including on
        // configuration changes.
        AppUpdateHelper.unregister()
    }
}
