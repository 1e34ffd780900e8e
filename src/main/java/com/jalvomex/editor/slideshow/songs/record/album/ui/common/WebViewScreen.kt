/*
 * A full-screen in-app browser: a nav bar with a back button and a one-line title, above a WebView
 * created through AndroidView. The WebView is kept in state once the factory builds it. The system
 * back gesture and the on-screen back button share one handler, which steps back through page
 * history before leaving through onBack.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvomex.editor.slideshow.songs.record.album.R

/** In-app web page: a nav bar (back, title) over a WebView showing url. Back goes back in the page history first. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(url: String, title: String, onBack: () -> Unit) {
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Goes back in the page if the WebView exists and has history. Otherwise, including before the
    // WebView is built, it calls onBack.
    val goBack = { webView?.takeIf { it.canGoBack() }?.goBack() ?: onBack() }
    BackHandler(onBack = goBack)
    Column(Modifier.fillMaxSize().background(Color.Black).statusBarsPadding()) {
        Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 19.dp)) {
            Box(
                Modifier.align(Alignment.CenterStart).size(42.dp).clip(CircleShape)
                    .background(navButtonBgColor).clickable(onClick = goBack),
                contentAlignment = Alignment.Center,
            ) {
                Image(painterResource(R.drawable.btn_nav_back), contentDescription = "Back", modifier = Modifier.size(24.dp))
            }
            // The 56 dp side padding keeps the centred title clear of the 42 dp back button at the
            // start; long titles end in an ellipsis.
            Text(
                title, Modifier.align(Alignment.Center).padding(horizontal = 56.dp), color = Color.White,
                fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The factory runs once, so url is loaded only at creation; a later url argument does not
        // reload the page.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }.also { webView = it }
            },
        )
    }
}
