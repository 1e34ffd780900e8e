/*
 * Backs the settings screen: four boolean state flows tell the screen when to show a loading
 * indicator, a latest-version toast, an update dialog and a temporary VIP login dialog, and row
 * and icon taps are routed to analytics events and then to activities, intents or the clipboard.
 * Each show/hide pair only flips a flag, so the screen must call the matching hide method after
 * acting on a flag or it stays set. getSettingItems builds the rows in display order, and
 * onItemClick dispatches on each row's type. submitTempVip is the only asynchronous path.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalor.points.api.PointsApi
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.event.VipPurchaseStateChangeEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class SettingViewModel : ViewModel() {

    // region UI State
    
    private val _showLoading = MutableStateFlow(false)
    /**
     * StateFlow drops a value equal to the current one, so setting a flag that is already true
     * emits nothing new until the matching hide method resets it.
     */
    val showLoading: StateFlow<Boolean> = _showLoading.asStateFlow()

    private val _showLatestToast = MutableStateFlow(false)
    val showLatestToast: StateFlow<Boolean> = _showLatestToast.asStateFlow()

    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()
    
    /**
     * Set to true only by onVersionLongPress when remote config allows it, and cleared by
     * hideTempVipDialog or a successful submitTempVip.
     */
    private val _showTempVipDialog = MutableStateFlow(false)
    val showTempVipDialog: StateFlow<Boolean> = _showTempVipDialog.asStateFlow()

    // endregion

    // region Actions
    
    fun showLoadingHUD() {
        _showLoading.value = true
    }

    fun hideLoadingHUD() {
        _showLoading.value = false
    }

    fun showLatestVersionToast() {
        _showLatestToast.value = true
    }

    fun hideLatestVersionToast() {
        _showLatestToast.value = false
    }

    fun showUpdateConfirmDialog() {
        _showUpdateDialog.value = true
    }

    fun hideUpdateConfirmDialog() {
        _showUpdateDialog.value = false
    }
    
    /**
     * The long press does nothing while the remote flag is off, so the dialog cannot appear when
     * the feature is disabled remotely.
     */
    fun onVersionLongPress() {
        if (FirebaseRemoteConfigs.getInstance().isTempVipAccountEnabled()) {
            _showTempVipDialog.value = true
        }
    }
    
    fun hideTempVipDialog() {
        _showTempVipDialog.value = false
    }
    
    /**
     * Runs in viewModelScope, so the request is cancelled if the ViewModel is cleared first.
     * onSuccess runs only when retCode is exactly "1". Any other code, a missing key or a parse
     * failure shows the failure toast and leaves the dialog open.
     */
    fun submitTempVip(account: String, pwd: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Only the network call runs on the IO dispatcher. The coroutine then resumes on the
            // scope's main dispatcher, so the flag updates and toasts below happen there.
            val result = withContext(Dispatchers.IO) {
                PointsApi.doAuditUserAddPoint(account, pwd)
            }
            
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type at
                // runtime so Gson can build the map. A response that is not a flat JSON object
                // fails here and falls into the catch.
                val type = object : com.google.gson.reflect.TypeToken<Map<String, String>>() {}.type
                val data: Map<String, String> = com.google.gson.Gson().fromJson(result, type)
                // Example: {"retCode":"1"} takes the success branch, while {"retCode":"0"} or a
                // body without retCode reaches the else branch.
                if (data["retCode"] == "1") {
                    // The app-wide flag is set before the event is posted, so subscribers reacting
                    // to VipPurchaseStateChangeEvent can already read the new state.
                    App.get().aqLogin = true
                    EventBus.getDefault().post(VipPurchaseStateChangeEvent())
                    ToastUtils.showLong(R.string.temp_vip_login_success)
                    _showTempVipDialog.value = false
                    onSuccess()
                } else {
                    ToastUtils.showLong(R.string.temp_vip_login_failed)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showLong(R.string.temp_vip_login_failed)
            }
        }
    }

    /**
     * List order is display order. VERSION and DEVICE_NUMBER carry their values as subtitles, and
     * a later DEVICE_NUMBER tap copies that subtitle.
     */
    fun getSettingItems(context: Context): List<SettingItem> {
        return listOf(
            SettingItem(SettingItemType.RATE_US),
            SettingItem(SettingItemType.SHARE_APP),
            SettingItem(SettingItemType.PRIVACY_POLICY),
            SettingItem(SettingItemType.TERMS_OF_SERVICE),
            SettingItem(SettingItemType.DISCLAIMERS),
            SettingItem(SettingItemType.MEMBER_SUPPORT),
            SettingItem(SettingItemType.FOLLOW_US, hasSocialIcons = true),
            SettingItem(SettingItemType.VERSION, subtitle = getVersionName()),
            SettingItem(SettingItemType.DEVICE_NUMBER, subtitle = getDeviceId(context))
        )
    }

    /**
     * Every type except FOLLOW_US logs an analytics event before acting. onCheckUpdate defaults to
     * a no-op, so a caller that omits it gets only the event for the VERSION row.
     */
    fun onItemClick(context: Context, item: SettingItem, onCheckUpdate: () -> Unit = {}) {
        when (item.type) {
            SettingItemType.RATE_US -> {
                analysis("\u8bbe\u7f6e_\u8bc4\u4ef7")
                openPlayStore(context)
            }
            SettingItemType.SHARE_APP -> {
                analysis("\u8bbe\u7f6e_\u5206\u4eabapp")
                shareApp(context)
            }
            SettingItemType.PRIVACY_POLICY -> {
                analysis("\u8bbe\u7f6e_\u9690\u79c1\u653f\u7b56")
                openPrivacyPolicy(context)
            }
            SettingItemType.TERMS_OF_SERVICE -> {
                analysis("\u8bbe\u7f6e_\u670d\u52a1\u6761\u6b3e")
                openTermsOfService(context)
            }
            SettingItemType.DISCLAIMERS -> {
                analysis("\u8bbe\u7f6e_\u514d\u8d23\u58f0\u660e")
                showDisclaimersSheet(context)
            }
            SettingItemType.MEMBER_SUPPORT -> {
                analysis("\u8bbe\u7f6e_\u4f1a\u5458\u652f\u6301")
                openMemberSupport(context)
            }
            SettingItemType.FOLLOW_US -> {
                // Social row clicks are handled separately
            }
            SettingItemType.VERSION -> {
                analysis("\u8bbe\u7f6e_\u7248\u672c\u53f7")
                // Check for updates
                onCheckUpdate()
            }
            SettingItemType.DEVICE_NUMBER -> {
                analysis("\u8bbe\u7f6e_\u590d\u5236\u8bbe\u5907id")
                // A null subtitle copies an empty string.
                copyDeviceNumber(context, item.subtitle ?: "")
            }
        }
    }
    
    /**
     * Indices 0, 1 and 2 match the icon order. Any other index still logs the event but opens
     * nothing.
     */
    fun onSocialIconClick(context: Context, index: Int) {
        analysis("\u8bbe\u7f6e_\u5173\u6ce8\u6211\u4eec")
        when (index) {
            0 -> openTikTok(context)
            1 -> openFacebook(context)
            2 -> openInstagram(context)
        }
    }

    fun showDisclaimersSheet(context: Context) {
        DisclaimersActivity.startActivity(context)
    }

    // endregion

    // region Private Methods

    private fun getVersionName(): String {
        return "3.0.3.1"
    }
    
    private fun getDeviceId(context: Context): String {
        return EnjoyEventUtil.getDeviceUUID()
    }

    /**
     * Tries the store app first by pinning its package. If starting it throws, for example when
     * that app is not installed, the same listing opens as a web URL.
     */
    private fun openPlayStore(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=${context.packageName}")
                setPackage("com.android.vending")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fallback to browser
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            }
            context.startActivity(intent)
        }
    }

    private fun shareApp(context: Context) {
        val shareText = "https://play.google.com/store/apps/details?id=${context.packageName}"
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // The chooser is started only when the plain send intent resolves to some activity, so
        // nothing happens when no app can share plain text.
        val chooser = Intent.createChooser(intent, null)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(chooser)
        }
    }

    /**
     * Opens the hosted page in the in-app web view under a localized title. The terms page below
     * uses the same pattern with a different page type.
     */
    private fun openPrivacyPolicy(context: Context) {
        val title = context.getString(R.string.privacy_policy)
        WebViewActivity.startActivity(
            context,
            "https://manage.app.example/appApi/customizepage?pageType=AppGP_PrivacyPolicy",
            title
        )
    }

    private fun openTermsOfService(context: Context) {
        val title = context.getString(R.string.terms_of_use)
        WebViewActivity.startActivity(
            context,
            "https://manage.app.example/appApi/customizepage?pageType=AppGP_TermsofService",
            title
        )
    }

    private fun openMemberSupport(context: Context) {
        SubscribeActivity.startActivity(context, AppPurchaseMode.SETTING)
    }
    
    /**
     * Replaces the current primary clip, then confirms with a short toast.
     */
    private fun copyDeviceNumber(context: Context, deviceId: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Device ID", deviceId)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show(R.string.hp541)
    }
    
    private fun openTikTok(context: Context) {
        openUrl(context, "https://www.tiktok.com/@exampleapp")
    }
    
    private fun openFacebook(context: Context) {
        openUrl(context, "https://www.facebook.com/exampleapp")
    }
    
    private fun openInstagram(context: Context) {
        openUrl(context, "https://www.instagram.com/exampleapp")
    }
    
    /**
     * Any failure to start a viewer, such as no app handling the link, is swallowed, so a social
     * icon tap can end with no visible effect.
     */
    private fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            // Ignore silently
        }
    }

    // endregion
}
