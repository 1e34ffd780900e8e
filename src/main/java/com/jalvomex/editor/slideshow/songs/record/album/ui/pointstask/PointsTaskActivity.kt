/*
 * Hosts a Compose points-task screen and maps each of its callbacks to an Android action: opening
 * a points-detail page, routing to purchase or subscription, sharing, requesting a review,
 * starting sign-in and showing a notification tip. The same view model is handed to the screen and
 * also told by the activity when the share, review and notification-tip flows end. The detail page
 * address is built by turning app and device values into JSON, percent-encoding that, then
 * Base64-encoding it into the last path segment. Share and review completion are never confirmed
 * by the system; both credit the view model after a fixed 2-second delay.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.google.android.play.core.review.ReviewManagerFactory
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPURL
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SignInActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SignInComInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils
import timber.log.Timber

/**
 * Points Task Activity - Compose UI
 * Uses Material Design 3
 */
class PointsTaskActivity : androidx.activity.ComponentActivity() {

    /**
     * Scoped to this activity by viewModels(), so the screen and every callback below work on one
     * instance that outlives configuration changes.
     */
    internal val viewModel: PointsTaskViewModel by viewModels()

    /**
     * Registered as a field because registerForActivityResult must be called before the activity
     * reaches STARTED; only RESULT_OK triggers a refresh, so backing out of the tip leaves the
     * task data as it is.
     */
    private val notificationTipLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                // 刷新任务数据
                viewModel.refreshTaskData()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent status bar and black navigation bar, both in the dark style, so system icons
        // are drawn light over the content.
        enableEdgeToEdge(SystemBarStyle.dark(android.graphics.Color.TRANSPARENT), SystemBarStyle.dark(android.graphics.Color.BLACK))

        setContent {
            FilmixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Every screen action is routed to a private method here; back simply finishes
                    // the activity.
                    PointsTaskScreen(
                        onBack = { finish() },
                        onOpenPointsDetail = { openPointsDetail() },
                        onOpenMore = { openMore() },
                        onShare = { shareApp() },
                        onReview = { requestAppReview(viewModel) },
                        onShowSignIn = { showSignInDialog() },
                        onShowNotificationDialog = { showNotificationDialog() },
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    private fun showNotificationDialog() {
        val intent = Intent(this, NotificationTaskTipActivity::class.java)
        notificationTipLauncher.launch(intent)
    }

    /**
     * 打开积分详情页面 - 优先使用浏览器打开，失败时再使用应用内WebView
     */
    private fun openPointsDetail() {
        // encodeDetailUrl returns an empty string when encoding fails, and that value is passed on
        // unchanged to both the browser intent and the fallback.
        val pointDetailUrl = encodeDetailUrl()
        Timber.tag(TAG).d("pointDetailUrl=$pointDetailUrl")
        
        // When no app handles ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException, which the generic catch turns into the in-app WebView path.
        try {
            // 优先使用外部浏览器打开
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pointDetailUrl))
            startActivity(browserIntent)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to open browser, fallback to WebView")
            // 如果浏览器打开失败，使用应用内WebView作为备选方案
            com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity.startActivity(
                this,
                pointDetailUrl,
                getString(R.string.hp646).trim()
            )
        }
    }

    private fun encodeDetailUrl(): String {
        val detailJson = buildDetailJson()
        Timber.tag(TAG).d("pointDetailJson=$detailJson")

        return try {
            // The second argument lists characters left unescaped, so ':' and '/' stay literal
            // while braces and quotes are escaped, e.g. {"a":"b"} becomes %7B%22a%22:%22b%22%7D.
            val encodedJson = Uri.encode(detailJson, "!$&'()*+,;=:@/?")
            // NO_WRAP keeps the Base64 output free of line breaks so it fits on one line of the
            // URL.
            val base64 = Base64.encodeToString(encodedJson.toByteArray(), Base64.NO_WRAP)
            "${YZHTTPURL.pointsDetailHostUrl}/PointsDetails/$base64"
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to encode detail URL")
            ""
        }
    }

    private fun buildDetailJson(): String {
        val pkgName = packageName
        // Falls back to an empty string when no point id has been stored.
        val pointId = com.sysalor.points.utils.SPUtil.getSP("point_id", "")

        // 获取语言设置
        val language = java.util.Locale.getDefault().toLanguageTag()
            .replace("-", "_")
            .let { currLanguage ->
                when {
                    // Every Chinese variant is collapsed to zh_CN, e.g. zh-Hant-TW becomes
                    // zh_Hant_TW and then zh_CN; en-US simply becomes en_US.
                    currLanguage.startsWith("zh") -> "zh_CN"
                    else -> currLanguage
                }
            }

        // 获取设备UUID
        val deviceUuid = android.provider.Settings.Secure.getString(
            contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        ) ?: ""

        // 构建JSON
        val jsonObject = org.json.JSONObject().apply {
            put("pkgName", pkgName)
            put("pointId", pointId)
            put("language", language)
            put("deviceUuid", deviceUuid)
            // These last three values are fixed strings, not read from the device or the build.
            put("channelName", "Google Play")
            put("versionName", "3.0.3.1") // 应用版本
            put("userId", "0")
        }

        return jsonObject.toString()
    }

    private fun openMore() {
        // VIP users go to buying points; everyone else is sent to the subscription screen.
        if (com.jalvomex.editor.slideshow.songs.record.album.App.get().isVip) {
            PointsPurchaseActivity.startActivity(this)
        } else {
            com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity.startActivity(this)
        }
    }

    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, "Check out this amazing video editor app: https://play.google.com/store/apps/details?id=$packageName")
            }
            startActivity(Intent.createChooser(shareIntent, "Share via"))
            
            // 2秒后假设分享完成
            window.decorView.postDelayed({
                PointsManager.getInstance().markTaskAsClaimable("share_app")
                viewModel.onShareCompleted()
                ToastUtils.show(getString(R.string.hp650))
            }, 2000)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to share app")
        }
    }

    private fun requestAppReview(viewModel: PointsTaskViewModel) {
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        // The review API never says whether a review was written; the inner listener fires once
        // the flow ends either way, and credit follows 2 seconds later.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    window.decorView.postDelayed({
                        handleReviewCompleted(viewModel)
                    }, 2000)
                }
            } else {
                // If the review request fails, the store page is opened instead and the same
                // delayed credit still applies.
                openPlayStore()
                window.decorView.postDelayed({
                    handleReviewCompleted(viewModel)
                }, 2000)
            }
        }
    }
    
    /**
     * Shared by both review paths so success and fallback credit the task identically.
     */
    private fun handleReviewCompleted(viewModel: PointsTaskViewModel) {
        viewModel.onReviewCompleted()
        ToastUtils.show(getString(R.string.hp643))
    }

    private fun openPlayStore() {
        try {
            // The market scheme needs a store app; if none handles it, the https page is opened
            // instead, and that second launch is not wrapped in its own try.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
    }
    
    /**
     * The analytics event is logged before navigating, so it records a start even if sign-in is
     * later abandoned.
     */
    private fun showSignInDialog() {
        // 记录签到开始事件
        com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis("任务_签到_开始")
        
        // 跳转到SignInActivity，标记来自任务列表
        SignInActivity.startActivity(this, SignInComInType.TASK_LIST)
    }
    companion object {
        private const val TAG = "PointsTaskActivity"

        fun startActivity(context: Context) {
            val intent = Intent(context, PointsTaskActivity::class.java)
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only in that case.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
