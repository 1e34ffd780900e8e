/*
 * Turns push or intent click data into screen navigation. route() picks a path by click type: "1"
 * goes to a named in-app screen, "2" opens a page in WebViewActivity, and "3" hands the URL to an
 * external viewer. Any other type prefers the page and falls back to the screen name. Every path
 * that starts something first sets LaunchDisplayManager.skipOnce. deepLink() reads the screen name
 * from an Intent and feeds it to route() as type "1".
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.launch.LaunchDisplayManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.main.MainTab
import com.jalvomex.editor.slideshow.songs.record.album.ui.setting.SettingActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import timber.log.Timber

object DeepLinkRouter {

    private const val TAG = "DeepLinkRouter"
    /**
     * Name of both the URI query parameter and the Intent extra that deepLink() reads.
     */
    private const val EXTRA_DEEP_ACT = "deepAct"

    /** Extra key for navigating to a specific tab of MainActivity */
    const val EXTRA_TARGET_TAB = "extra_target_tab"

    /**
     * Router entry: determine route based on click type
     */
    fun route(context: Context, arrive: String, clickType: String, h5Url: String) {
        when (clickType) {
            "1" -> routeDeepLink(context, arrive)
            "2" -> {
                // An empty URL makes type "2" a no-op, with no fallback to the screen name.
                if (h5Url.isNotEmpty()) {
                    LaunchDisplayManager.skipOnce = true
                    WebViewActivity.startActivity(context, h5Url)
                }
            }
            "3" -> {
                if (h5Url.isNotEmpty()) {
                    try {
                        LaunchDisplayManager.skipOnce = true
                        // A failure to start the viewer, such as no app able to handle the URI, is
                        // logged instead of thrown, and skipOnce stays set.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(h5Url))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        Timber.tag(TAG).w(e, "Failed to open URL in browser: $h5Url")
                    }
                }
            }
            else -> {
                if (h5Url.isNotEmpty()) {
                    LaunchDisplayManager.skipOnce = true
                    WebViewActivity.startActivity(context, h5Url)
                } else if (arrive.isNotEmpty()) {
                    routeDeepLink(context, arrive)
                }
            }
        }
    }

    private fun routeDeepLink(context: Context, arrive: String) {
        if (arrive.isEmpty()) return
        // Set before the target is known, so it is also set for an unrecognised target that opens
        // nothing.
        LaunchDisplayManager.skipOnce = true
        // Only the first underscore-separated segment picks the screen, and case does not matter:
        // "studio_tab" becomes ["STUDIO", "TAB"] and routes to the STUDIO tab.
        val parts = arrive.uppercase().split("_")
        val target = parts.firstOrNull() ?: return
        Timber.tag(TAG).d("routeDeepLink: target=$target, parts=$parts")
        when (target) {
            "VIDEOEDIT" -> context.startActivity(AlbumViewActivity.newIntent(context))
            "STUDIO" -> navigateToMainTab(context, MainTab.STUDIO)
            "TOOLS" -> navigateToMainTab(context, MainTab.TOOLS)
            "HOME" -> navigateToMainTab(context, MainTab.HOME)
            "TEXT2VIDEO" -> TextToVideoActivity.startActivity(context)
            "VIP" -> SubscribeActivity.startActivity(context)
            "ELEMENT" -> MagicFxUploadActivity.startActivity(context, MagicFxItemModel(function = "element"))
            "FRAME" -> MagicFxUploadActivity.startActivity(context, MagicFxItemModel(function = "frame"))
            "AIMUSIC" -> AiMusicActivity.startActivity(context, 3)
            "UPDATE" -> SettingActivity.startActivity(context)
            "MATERIAL" -> navigateToMainTab(context, MainTab.HOME)
            else -> Timber.tag(TAG).w("Unknown deeplink target: $target")
        }
    }

    /**
     * Navigate to MainActivity and select a specific tab.
     */
    private fun navigateToMainTab(context: Context, tab: MainTab) {
        val intent = Intent(context, com.jalvomex.editor.slideshow.songs.record.album.MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new
            // one, and that activity receives this intent with the tab name in EXTRA_TARGET_TAB.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_TARGET_TAB, tab.name)
        }
        context.startActivity(intent)
    }

    /**
     * Read deeplink from an Intent and route it
     */
    fun deepLink(context: Activity, intent: Intent?) {
        // The data URI query parameter wins over the extra, and with neither, or a null intent,
        // nothing is routed. Any Throwable from routing is caught and printed, so a failing screen
        // launch never reaches the caller.
        try {
            // From the data URI query parameter, otherwise from the Intent extra
            val arrive = intent?.data?.getQueryParameter(EXTRA_DEEP_ACT)
                ?: intent?.getStringExtra(EXTRA_DEEP_ACT)
                ?: return
            route(context, arrive, "1", "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
