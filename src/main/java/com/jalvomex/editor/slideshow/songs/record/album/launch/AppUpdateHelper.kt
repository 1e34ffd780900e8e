/*
 * Runs the Google Play in-app update flow from a single shared object. checkForUpdate stores the
 * activity and launcher weakly, decides whether a check is due, registers the install listener,
 * then posts a delayed performUpdateCheck on the main thread. A check result either goes to the UI
 * callback (manual check) or starts a flexible or immediate Play flow through startUpdate. The
 * install listener, performUpdateCheck and checkPendingUpdate share a download-finished flag in
 * SPUtil and call completeUpdate once a download is recorded. Every field is mutable object state,
 * so each checkForUpdate call replaces the previous activity, launcher, manual flag and callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * App 内更新帮助类
 * 基于 Google Play In-App Updates API 实现
 */
object AppUpdateHelper {

    private const val TAG = "AppUpdateHelper"

    /**
     * 更新检查回调
     */
    interface UpdateCheckCallback {
        /** 开始检查，显示加载框 */
        fun onShowLoading()

        /** 检查完成，隐藏加载框 */
        fun onHideLoading()

        /** 有新版本，显示更新弹框 */
        fun onUpdateAvailable()

        /** 已是最新版本 */
        fun onAlreadyLatest()
    }

    // SP Keys
    private const val SP_KEY_LAST_CHECK_DATE = "app_update_last_check_date"
    /**
     * Set to true or false by each check outcome, failures included; nothing in this object reads
     * it back.
     */
    private const val SP_KEY_HAS_NEW_VERSION = "app_update_has_new_version"
    /**
     * Set true by the listener on DOWNLOADED and cleared on INSTALLED; performUpdateCheck and
     * checkPendingUpdate read it to decide whether to call completeUpdate.
     */
    private const val SP_KEY_DOWNLOAD_FINISH = "app_update_download_finish"

    // 远程配置 Key
    private const val KEY_FORCE_UPDATE_VERSION = "force_update_version"

    // 日期格式化
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    // 主线程 Handler
    private val mainHandler = Handler(Looper.getMainLooper())

    // 当前 Activity 引用
    private var activityRef: WeakReference<Activity>? = null

    // ActivityResult Launcher 引用
    private var launcherRef: WeakReference<ActivityResultLauncher<IntentSenderRequest>>? = null

    // 是否需要强制立即更新
    private var isImmediateUpdate = false

    /**
     * 是否需要强制立即更新
     */
    fun isImmediateUpdate(): Boolean = isImmediateUpdate

    // 是否是用户手动触发的检查
    private var isManualCheck = false

    // 回调
    private var updateCallback: UpdateCheckCallback? = null

    /**
     * 检查更新
     * @param activity 当前 Activity
     * @param launcher ActivityResultLauncher 用于启动更新流程
     * @param isAppLaunch 是否是 APP 启动触发（false 表示手动检查）
     * @param callback 更新检查回调
     */
    fun checkForUpdate(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        isAppLaunch: Boolean = true,
        callback: UpdateCheckCallback? = null
    ) {
        // Weak references keep this long-lived object from holding the activity and launcher
        // alive. These fields are read again when the delayed check and its listeners run, so a
        // second call before the first finishes changes how the first result is handled.
        activityRef = WeakReference(activity)
        launcherRef = WeakReference(launcher)
        isManualCheck = !isAppLaunch
        updateCallback = callback

        Timber.tag(TAG).d("checkForUpdate: isAppLaunch=$isAppLaunch")

        // 手动检查时，先显示加载框
        if (isManualCheck) {
            updateCallback?.onShowLoading()
        }

        // 检查远程配置，是否强制更新（91 为当前版本号）
        val remoteVersion = FirebaseRemoteConfigs.getInstance().getInt(KEY_FORCE_UPDATE_VERSION, 0)
        // Nothing in this object resets isImmediateUpdate to false, so once it is set it stays set
        // for the life of the process. Example: remote 92 > 91 switches to IMMEDIATE, while 91 or
        // the default 0 leaves the current value unchanged.
        if (remoteVersion > 91) {
            isImmediateUpdate = true
            Timber.tag(TAG).d("Force update required: remote=$remoteVersion, current=91")
        }

        val currentDate = dateFormat.format(Date())
        val lastCheckDate = SPUtil.getSP(SP_KEY_LAST_CHECK_DATE, "")
        // The date is saved only after a successful Play query, so a failed check leaves today
        // counted as a first entry and the next launch tries again.
        val isFirstEntryToday = lastCheckDate != currentDate

        Timber.tag(TAG).d("isFirstEntryToday=$isFirstEntryToday, lastCheckDate=$lastCheckDate, today=$currentDate")

        // 如果不是当天第一次进入，且不需要强制更新，则不检查
        if (isAppLaunch && !isFirstEntryToday && !isImmediateUpdate) {
            // Manual checks never stop here. Launch checks go on only on the first entry of the
            // day or when an immediate update is required.
            Timber.tag(TAG).d("Not first entry today and no force update, skipping update check")
            return
        }

        // 注册监听器
        register()

        // 延迟检测（手动检查时延迟更长）
        val delayMs = if (isManualCheck) 1000L else 300L
        // The listener is registered before this post, so it is in place before any flow can
        // start. The delay is 1000 ms for manual checks and 300 ms for launch checks.
        mainHandler.postDelayed({
            performUpdateCheck(activity, currentDate)
        }, delayMs)
    }

    /**
     * 执行更新检查
     */
    private fun performUpdateCheck(activity: Activity, currentDate: String) {
        // Each method builds its own manager from the application context rather than keeping one
        // in a field.
        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // The date is saved first, so any answer from Play counts as today's check. The loading
        // box is hidden before the outcome callback fires.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            // 保存检查时间
            SPUtil.setSP(SP_KEY_LAST_CHECK_DATE, currentDate)

            // 隐藏加载框
            if (isManualCheck) {
                updateCallback?.onHideLoading()
            }

            when (appUpdateInfo.updateAvailability()) {
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    Timber.tag(TAG).d("Update available")
                    SPUtil.setSP(SP_KEY_HAS_NEW_VERSION, true)

                    // 手动检查时，回调显示更新弹框，不直接启动
                    if (isManualCheck) {
                        updateCallback?.onUpdateAvailable()
                    } else {
                        // Launch checks go straight to the Play flow; manual checks leave that
                        // choice to the UI shown by the callback.
                        startUpdate(appUpdateInfo)
                    }
                }
                UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                    Timber.tag(TAG).d("No update available")
                    SPUtil.setSP(SP_KEY_HAS_NEW_VERSION, false)

                    // 手动检查时，回调提示已是最新版本
                    if (isManualCheck) {
                        updateCallback?.onAlreadyLatest()
                    }
                }
                // If an earlier session recorded a finished download, the install is completed at
                // once; otherwise nothing happens in this case.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    Timber.tag(TAG).d("Update in progress")
                    // 有一个未完成的更新，检查下载是否完成
                    val isDownloadFinish = SPUtil.getSP(SP_KEY_DOWNLOAD_FINISH, false)
                    if (isDownloadFinish) {
                        completeUpdate()
                    }
                }
                else -> {
                    // Covers UNKNOWN and any other availability value. A manual check treats it
                    // the same as being up to date.
                    Timber.tag(TAG).d("Update availability unknown")
                    // 手动检查时，回调提示已是最新版本
                    if (isManualCheck) {
                        updateCallback?.onAlreadyLatest()
                    }
                }
            }
        }

        // The date is not saved on failure. A manual check still gets both onHideLoading and
        // onAlreadyLatest, so the UI always leaves its loading state; a failed launch check only
        // logs.
        appUpdateInfoTask.addOnFailureListener { e ->
            Timber.tag(TAG).e(e, "Failed to check for update")
            SPUtil.setSP(SP_KEY_HAS_NEW_VERSION, false)

            // 手动检查失败时，隐藏加载框并提示已是最新版本
            if (isManualCheck) {
                updateCallback?.onHideLoading()
                updateCallback?.onAlreadyLatest()
            }
        }
    }

    /**
     * 启动更新流程
     */
    private fun startUpdate(appUpdateInfo: AppUpdateInfo) {
        // If the launcher has been collected, no flow starts and only a warning is logged.
        val launcher = launcherRef?.get() ?: run {
            Timber.tag(TAG).w("Launcher not available")
            return
        }

        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        // The analytics event follows the same branch as the update type, so the immediate screen
        // and the flexible dialog are counted apart.
        val updateType = if (isImmediateUpdate) {
            analysis("更新页面_展示")
            AppUpdateType.IMMEDIATE
        } else {
            analysis("更新弹框_展示")
            AppUpdateType.FLEXIBLE
        }

        try {
            // Exceptions are caught and logged. The user's accept or cancel result comes back
            // through the launcher's own result callback, not here.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                launcher,
                AppUpdateOptions.newBuilder(updateType).build()
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to start update flow")
        }
    }

    /**
     * 完成更新（重启应用）
     */
    fun completeUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        // For a downloaded flexible update, this asks Play to install it, which restarts the app.
        appUpdateManager.completeUpdate()
    }

    /**
     * 更新状态监听器
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        when (state.installStatus()) {
            InstallStatus.DOWNLOADING -> {
                Timber.tag(TAG).d("Update downloading...")
                analysis("更新_安装包下载")
            }
            // The flag is written before completeUpdate, so if the process ends before the
            // install, checkPendingUpdate or the next check can still finish it. The listener
            // installs right away without asking the user.
            InstallStatus.DOWNLOADED -> {
                Timber.tag(TAG).d("Update downloaded, ready to install")
                analysis("更新_安装包下载完成")
                // 标记下载完成
                SPUtil.setSP(SP_KEY_DOWNLOAD_FINISH, true)
                // 完成更新
                completeUpdate()
            }
            // Statuses other than these three are ignored.
            InstallStatus.INSTALLED -> {
                Timber.tag(TAG).d("Update installed")
                analysis("更新_安装成功")
                // 清除更新标记
                SPUtil.setSP(SP_KEY_DOWNLOAD_FINISH, false)
            }
        }
    }

    /**
     * 注册安装状态监听器
     */
    fun register() {
        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        // Called from every checkForUpdate that is not skipped. Events keep arriving until
        // unregister is called.
        appUpdateManager.registerListener(installStateListener)
    }

    /**
     * 取消注册安装状态监听器
     */
    fun unregister() {
        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        appUpdateManager.unregisterListener(installStateListener)
    }

    /**
     * 检查待安装的更新
     */
    fun checkPendingUpdate() {
        Timber.tag(TAG).d("checkPendingUpdate")
        val appUpdateManager = AppUpdateManagerFactory.create(App.get())
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // While an update is in progress, Play's live install status decides. Otherwise the stored
        // flag is the fallback, and completeUpdate is called whenever it is true.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                Timber.tag(TAG).d("Update in progress detected")
                when (appUpdateInfo.installStatus()) {
                    InstallStatus.DOWNLOADING -> {
                        Timber.tag(TAG).d("Update still downloading")
                    }
                    // Only a finished download triggers install; DOWNLOADING and other states are
                    // just logged.
                    InstallStatus.DOWNLOADED -> {
                        Timber.tag(TAG).d("Update downloaded, prompting install")
                        completeUpdate()
                    }
                    else -> {
                        Timber.tag(TAG).d("Update status: ${appUpdateInfo.installStatus()}")
                    }
                }
            } else {
                // 检查 SP 标记
                val isDownloadFinish = SPUtil.getSP(SP_KEY_DOWNLOAD_FINISH, false)
                // This is reached when Play no longer reports an update in progress, so it relies
                // only on the flag saved by the listener.
                if (isDownloadFinish) {
                    Timber.tag(TAG).d("SP indicates download finished, completing update")
                    completeUpdate()
                }
            }
        }
    }

    /**
     * 打开 Google Play 商店
     */
    fun openPlayStore(activity: Activity) {
        // First tries the market URI pinned to the Play Store package. If startActivity throws,
        // for example because that package is missing, it falls back to the web page with the same
        // package id; a second failure is only logged.
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=${activity.packageName}")
                setPackage("com.android.vending")
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            // 如果 Play Store 不可用，打开网页版
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                }
                activity.startActivity(intent)
            } catch (e2: Exception) {
                Timber.tag(TAG).e(e2, "Failed to open Play Store")
            }
        }
    }
}
