/*
 * Sets up process-wide services when the app process starts and holds the in-memory VIP state.
 * onCreate first stores the static instance behind App.get(), then installs the Coil image-loader
 * factory, registers the AI-generation notification channel, initializes YZConfig and the SDK
 * wrappers, schedules Facebook setup and install-referrer attribution, and finally starts two
 * independent IO jobs for recovering export tasks and resetting AI music rows. WorkManager reads
 * its configuration from this class. Other code reads and writes VIP state through App.get().
 */
package com.jalvomex.editor.slideshow.songs.record.album

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.work.Configuration
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.video.VideoFrameDecoder
import com.jalvomex.editor.slideshow.songs.record.album.attribution.InstallReferrerAttributionManager
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.init.DeferredFacebookInit
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkAIService
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkAd
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkAppsFlyer
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkCommon
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkFacebook
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkFirebase
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkInit
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkPay
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkPoints
import com.jalvomex.editor.slideshow.songs.record.album.init.SdkYZHttp
import com.jalvomex.editor.slideshow.songs.record.album.network.config.YZConfig
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class App : Application(), Configuration.Provider {

    /**
     * WorkManager's settings, so that it starts on first use when the androidx.startup provider has
     * not started it (as under Robolectric, where the App's start already enqueues work).
     */
    override val workManagerConfiguration: Configuration
        // The default process is named explicitly: without it WorkManager compares with
        // ApplicationInfo.processName, which Robolectric leaves null, and runs no work in-process.
        get() = Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so that any code reached from the later steps of onCreate
        // can call App.get(); before this line App.get() throws
        // UninitializedPropertyAccessException.
        instance = this

        // 全局图片加载器：API 28+ 用动图解码器，否则用 GIF 解码器，并支持视频帧
        SingletonImageLoader.setSafe { context ->
            val components = ComponentRegistry.Builder().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(AnimatedImageDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
                // Added in both branches, so video files can be decoded into frames on every API
                // level.
                add(VideoFrameDecoder.Factory())
            }.build()
            // The lambda is a factory that Coil calls when the singleton loader is first
            // requested, not here, using the context Coil passes in.
            ImageLoader.Builder(context)
                .components(components)
                .build()
        }

        // Notification channels exist only on API 26+, so on older devices this call does nothing.
        createNotificationChannel()

        YZConfig.init(this)
        // Each SDK wrapper is a fresh instance created here; SdkFacebook is not in this list and
        // is set up only through DeferredFacebookInit below.
        SdkInit.init(
            this,
            SdkCommon(),
            SdkAIService(),
            SdkFirebase(),
            SdkYZHttp(),
            SdkPoints(),
            SdkPay(),
            SdkAd(),
            SdkAppsFlyer(),
        )
        // Facebook SDK 延后初始化
        DeferredFacebookInit.schedule(this) { app -> SdkFacebook().init(app) }
        // The scope is created inline and never cancelled, so attribution work can run for the
        // life of the process.
        InstallReferrerAttributionManager.startIfNeeded(this, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        // Each job gets its own scope, so a failure in one cannot cancel the other; the two jobs
        // run concurrently with no ordering between them.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            MagicFxExportViewModel.recoverProcessingTasks(this@App)
        }
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // Runs on every process start, off the main thread.
            AppDatabase.getInstance(this@App).aiMusicDao().resetProcessingToFailed()
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_AI_GENERATE,
                "AI Generate",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "AI music/video generation completed"
            }
            // getSystemService can return null, in which case the safe call skips channel
            // creation. Creating a channel whose ID already exists does not reset the importance
            // the user chose.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    companion object {
        private lateinit var instance: App
        /**
         * Valid only after onCreate has run.
         */
        fun get(): App = instance

        /**
         * This channel ID is registered in createNotificationChannel; the two extras keys below
         * are read back by MainActivity.handleNotificationIntent.
         */
        const val NOTIFICATION_CHANNEL_AI_GENERATE = "ai_generate"
        const val EXTRA_NOTIFICATION_ENTITY_ID = "notification_entity_id"
        const val EXTRA_NOTIFICATION_TYPE = "notification_type"
    }

    // 全局 VIP 状态
    private var isVipFlag = false
    var aqLogin = false
    var vipProductId: String = ""
    /**
     * Writes only isVipFlag; aqLogin is set directly through its public setter.
     */
    fun setVip(isVip: Boolean) {
        isVipFlag = isVip
    }
    /**
     * VIP is true if either flag is set, so setVip(false) has no effect while aqLogin is true.
     */
    fun isVip(): Boolean = isVipFlag || aqLogin

    /** Property form (App.get().isVip / isVip = x) of isVip() and setVip(). */
    var isVip: Boolean
        /**
         * The JVM names are required because this property's default accessors, isVip() and
         * setVip(Boolean), would clash with the functions of the same signature above.
         */
        @JvmName("isVipValue") get() = isVip()
        @JvmName("setVipValue") set(value) = setVip(value)
}
