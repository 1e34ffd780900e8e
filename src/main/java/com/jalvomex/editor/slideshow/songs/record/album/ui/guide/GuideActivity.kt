/*
 * Shows the onboarding guide inside a dark Compose theme and leaves for MainActivity when the user
 * finishes or skips it. Both exits call GuideViewModel.markGuideCompleted before navigating. Each
 * exit ends with a fade transition and finish(), so the guide does not stay in the back stack.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.launch.LaunchDisplayManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class GuideActivity : ComponentActivity() {

    /**
     * viewModels() scopes the instance to this activity, so it survives configuration changes such
     * as rotation.
     */
    private val viewModel: GuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LaunchDisplayManager.isShowingGuide = true

        // 沉浸式状态栏
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )

        setContent {
            FilmixTheme(
                darkTheme = true,
                dynamicColor = false
            ) {
                // The skip callback starts MainActivity first and only then calls
                // startPromoteActivity, so the guide is left last and its finish() removes it from
                // beneath both.
                GuideScreen(
                    viewModel = viewModel,
                    onGetStartedClick = {
                        GuideViewModel.markGuideCompleted(this)
                        navigateToMain()
                    },
                    onSkipClick = {
                        // 显示订阅页，无论用户点击订阅还是关闭都进入MainActivity
                        GuideViewModel.markGuideCompleted(this)
                        startActivity(Intent(this, MainActivity::class.java))
                        SubscribeActivity.startPromoteActivity(this)
                        overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                        finish()
                    }
                )
            }
        }
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // overridePendingTransition must follow startActivity so that the fade applies to that
        // launch.
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        // finish() removes the guide so that Back from MainActivity does not return to it.
        finish()
    }

    companion object {
        /**
         * Starts the guide with a plain intent and no flags.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }
}
