/*
 * Shows a black full-screen splash with a logo and a caption, then replaces itself with either the
 * guide screen or the main screen. Two flags feed navigateIfReady, which routes only once both are
 * true. One flag is set when initialization runs and the other when the main-thread delay fires,
 * and whichever is set last triggers the route. startInitialization runs synchronously inside
 * onCreate, so the posted 1500 ms delay decides when routing happens. The launching intent's data
 * and extras are passed on only to the main screen.
 */
package com.jalvomex.editor.slideshow.songs.record.album

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Launch Activity
 * Đảm bảo màn hình Splash hiển thị sau khi App được khởi tạo xong
 */
class SplashActivity : ComponentActivity() {

    /**
     * Set by startInitialization; it is one of the two conditions that isReadyToNavigate checks.
     */
    private var isInitialized = false
    /**
     * Set only by the delayed callback posted in onCreate, SPLASH_DELAY_MS after creation.
     */
    private var isDelayFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Black status and navigation bars with light (white) icons
        window.statusBarColor = android.graphics.Color.BLACK
        window.navigationBarColor = android.graphics.Color.BLACK
        // Setting the light-appearance flags to false makes the system bar icons draw light, so
        // they stay visible on the black bars set above.
        androidx.core.view.WindowCompat.getInsetsController(window, window.decorView).apply {
             isAppearanceLightStatusBars = false
             isAppearanceLightNavigationBars = false
        }
        
         setContent {
             SplashScreen()
         }

        // Bắt đầu quá trình Khởi tạo
        startInitialization()

        // Hiển thị tối thiểu 1.5 giây
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs on the main thread, as onCreate does, so the two flags are never written
            // concurrently.
            isDelayFinished = true
            navigateIfReady()
        }, SPLASH_DELAY_MS)
    }

    private fun startInitialization() {
        // This is called during onCreate, before the delay can fire, so this navigateIfReady call
        // always finds isDelayFinished false and does nothing; the delayed callback does the
        // routing.
        isInitialized = true
        navigateIfReady()
    }

    private fun isReadyToNavigate(): Boolean {
        // Chỉ chuyển màn hình khi cả 2 điều kiện thời gian và khởi tạo đều xong
        return isInitialized && isDelayFinished
    }

    /**
     * Both completion paths share this check. With the current call order, only the delayed
     * callback reaches setupRootViewController.
     */
    private fun navigateIfReady() {
        if (isReadyToNavigate()) {
            setupRootViewController()
        }
    }

    private fun setupRootViewController() {
        // When GuideViewModel reports the guide as not completed, the guide screen opens and the
        // return skips the main screen entirely.
        if (shouldShowGuide()) {
            showNewUserGuideAsRoot()
            return
        }

        showMainAppAsRoot()
    }

    private fun shouldShowGuide(): Boolean {
        // Logic: Hiển thị Guide nếu chưa hoàn thành
        return com.jalvomex.editor.slideshow.songs.record.album.ui.guide.GuideViewModel.isGuideCompleted(this).not()
    }

    /**
     * Starts the guide without forwarding the launch intent's data or extras, fades across, and
     * finishes the splash so that Back does not return to it.
     */
    private fun showNewUserGuideAsRoot() {
        val intent = Intent(this, com.jalvomex.editor.slideshow.songs.record.album.ui.guide.GuideActivity::class.java)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Chuyển sang MainActivity (Màn hình chính)
     */
    private fun showMainAppAsRoot() {
        val intent = Intent(this, MainActivity::class.java)
        // Forward deep link data and extras
        intent.data = getIntent().data
        intent.putExtras(getIntent())
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    companion object {
        /**
         * Delay before routing. Because initialization completes at once, this is effectively the
         * whole time the splash stays on screen.
         */
        private const val SPLASH_DELAY_MS = 1500L
    }

}

/**
 * The logo sits 130 dp below the status bar inset and the caption 32 dp above the navigation bar
 * inset, so both stay clear of the system bars.
 */
@Composable
private fun SplashScreen() {
    androidx.compose.foundation.layout.Box(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(androidx.compose.ui.graphics.Color.Black),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        // Logo at Top Center
        androidx.compose.foundation.Image(
            painter = androidx.compose.ui.res.painterResource(id = com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_launch_logo),
            contentDescription = "Filmix Logo",
            modifier = androidx.compose.ui.Modifier
                .align(androidx.compose.ui.Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = 130.dp)
                .size(width = 150.dp, height = 72.dp),
        )

        // Text at Bottom
        androidx.compose.material3.Text(
            text = "AI VIDEO STUDIO",
            modifier = androidx.compose.ui.Modifier
                .align(androidx.compose.ui.Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 32.dp),
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 16.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }
}
