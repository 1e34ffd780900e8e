/*
 * Shows a full-screen disclaimer dialog in a forced dark theme, sliding up from the bottom on
 * entry and down on exit. Dismissing the dialog and tapping the terms link both end in finish(),
 * whose override plays the exit animation, so each way out animates the same.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class DisclaimersActivity : ComponentActivity() {

    companion object {
        /**
         * 启动 Disclaimers Activity
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, DisclaimersActivity::class.java)
            // Android requires the new-task flag when an activity is started from a non-Activity
            // context, which has no task to join.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            if (context is Activity) {
                // Only an Activity can override its pending transition; the zero leaves the
                // calling screen unanimated while this one slides in.
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 除了 Android 8.0 版本外，都强制竖屏
        if (0x1A != Build.VERSION.SDK_INT) {
            // Every API level except the one in the check is locked to portrait; on that level the
            // default orientation is kept.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }


        // Transparent bars with the dark style, which uses light icons, let the dark dialog draw
        // under both system bars.
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))
        setContent {
            // Always forced dark
            FilmixTheme(darkTheme = true, dynamicColor = false) {
                // The terms page is started before finish(), so the web view is launched from this
                // activity while it is still alive.
                DisclaimersDialog(
                    onDismiss = {
                        finish()
                    },
                    onTermsClick = {
                        // 打开 Terms of Service 页面
                        WebViewActivity.startActivity(
                            context = this,
                            url = "https://manage.videoapp.example/appApi/customizepage?pageType=FilmixGP_TermsofService",
                            title = getString(R.string.terms_of_use)
                        )

                        // 关闭 Disclaimers 页面
                        finish()

                    }
                )
            }
        }




    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the slide-out replaces the default exit animation; the
        // zero leaves the revealed screen unanimated.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

}
