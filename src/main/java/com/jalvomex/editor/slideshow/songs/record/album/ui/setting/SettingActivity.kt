/*
 * Hosts the Compose settings screen and wires its callbacks to a manual update check, the store
 * page and an app restart. The update result launcher is registered in onCreate before the content
 * is set, because the check started from a settings item needs it. The check's callback drives the
 * view model's loading HUD, confirm dialog and toast. Confirming an update opens the store, and a
 * temporary VIP success relaunches the main activity in a fresh task.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.jalvomex.editor.slideshow.songs.record.album.launch.AppUpdateHelper
import com.jalvomex.editor.slideshow.songs.record.album.launch.AppUpdateHelper.UpdateCheckCallback
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import timber.log.Timber

/**
 * SettingActivity - 设置页面
 * 使用 Compose 实现
 */
class SettingActivity : ComponentActivity() {

    /**
     * Scoped to this activity by viewModels(), so its state outlives configuration changes and is
     * shared by the screen and the update callback.
     */
    private val viewModel: SettingViewModel by viewModels()

    companion object {
        /**
         * 启动 Setting Activity
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            // No new-task flag is added here, so the context passed in should be an Activity.
            context.startActivity(intent)
        }
    }

    /**
     * Assigned by registerUpdateLauncher in onCreate; reading it before then throws, because it is
     * lateinit.
     */
    private lateinit var updateLauncher: ActivityResultLauncher<IntentSenderRequest>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 注册 Update Launcher（在 setContent 之前）
        registerUpdateLauncher()

        // 设置状态栏和虚拟按键栏
        window.statusBarColor = android.graphics.Color.BLACK
        window.navigationBarColor = android.graphics.Color.BLACK
        // Turning off light appearance gives light icons, which stay readable on the black bars
        // set just above.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        setContent {
            FilmixTheme {
                SettingScreen(
                    model = viewModel,
                    onBack = { finish() },
                    onItemClick = {
                        // 使用 AppUpdateHelper 检查更新（手动检查）
                        AppUpdateHelper.checkForUpdate(
                            activity = this,
                            launcher = updateLauncher,
                            isAppLaunch = false,
                            callback = object : UpdateCheckCallback {
                                // Each stage of the check is forwarded to the view model, so the
                                // HUD, dialog and toast state all live in one place.
                                override fun onShowLoading() {
                                    viewModel.showLoadingHUD()
                                }

                                override fun onHideLoading() {
                                    viewModel.hideLoadingHUD()
                                }

                                override fun onUpdateAvailable() {
                                    viewModel.showUpdateConfirmDialog()
                                }

                                override fun onAlreadyLatest() {
                                    viewModel.showLatestVersionToast()
                                }
                            }
                        )
                    },
                    onUpdateConfirmed = {
                        // 跳转到 Play Store
                        AppUpdateHelper.openPlayStore(this)
                    },
                    onTempVipSuccess = { restartApp() }
                )
            }
        }
    }

    /**
     * 重启 App
     */
    private fun restartApp() {
        val intent = Intent(this, com.jalvomex.editor.slideshow.songs.record.album.MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, this one
        // included, so MainActivity starts as the only screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * 注册 Update Launcher（使用 ActivityResultLauncher）
     */
    private fun registerUpdateLauncher() {
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why onCreate runs this ahead of setContent.
        updateLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            when (result.resultCode) {
                // The result is only logged; success, cancel and any other code leave all state
                // unchanged.
                RESULT_OK -> Timber.tag("SettingActivity").d("Update flow completed")
                RESULT_CANCELED -> Timber.tag("SettingActivity").d("Update flow canceled by user")
                else -> Timber.tag("SettingActivity").w("Update flow failed: ${result.resultCode}")
            }
        }
    }
}
