/*
 * Opens a page inside the app by hosting the Compose WebViewScreen in its own activity. The
 * companion's startActivity writes the URL and title into Intent extras, and the activity reads
 * them lazily when the content is first built. A missing extra becomes an empty string, and the
 * screen's back action closes the activity.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * WebView 页面宿主 Activity
 *
 * 通过 Intent extras 传递 URL 和标题，用于在应用内打开外部页面。
 */
class WebViewActivity : ComponentActivity() {

    /**
     * The intent is read on first access, inside setContent, after the activity has its intent. A
     * missing URL extra yields "".
     */
    private val url: String by lazy { intent.getStringExtra(EXTRA_URL) ?: "" }
    private val pageTitle: String by lazy { intent.getStringExtra(EXTRA_TITLE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is transparent and the navigation bar is black, both styled for dark
        // content, so the screen draws edge to edge beneath them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK),
        )
        setContent {
            FilmixTheme {
                // onBack finishes this activity, which returns the user to whatever started it.
                WebViewScreen(
                    url = url,
                    title = pageTitle,
                    onBack = { finish() },
                )
            }
        }
    }

    /**
     * The extra keys are private, so startActivity is the only place that builds an intent this
     * activity can read.
     */
    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * 启动 WebView 页面
         * @param context  上下文
         * @param url      页面 URL
         * @param title    页面标题
         */
        fun startActivity(context: Context, url: String, title: String = "") {
            // The title defaults to "", which matches what the activity reads when the title extra
            // is missing.
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }
    }
}
