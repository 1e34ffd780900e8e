/*
 * Shows a fullscreen player for a video edit session: a black box holding an AmLiveWindow sized to
 * the given aspect ratio, a back button, a central play/pause toggle and a bottom bar with a time
 * label and seek slider. Every control reads one snapshot of the view model's UI state and sends
 * user actions back through the view model (togglePlay, seekTo) or the onClose callback. The video
 * surface is handed to the view model once, from the SurfaceHolder callback, not from composition.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.view.SurfaceHolder
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvomex.editor.slideshow.songs.record.album.R
import hl.productor.aveditor.AmLiveWindow
import timber.log.Timber
import kotlin.ranges.coerceIn

/**
 * Fullscreen video preview scaffold, driven by the given [VideoEditViewModel].
 *
 * Surface attachment: attachFullscreenSurface() is called inside the
 * AmLiveWindow SurfaceHolder.Callback's surfaceCreated(), once the surface is ready.
 */
@Composable
fun FullscreenPreviewScreen(
    aspectRatio: Float,
    mainCurrentTimeSeconds: Float,  // unused
    isMainPlaying: Boolean,          // unused
    viewModel: VideoEditViewModel,
    onClose: (returnTimeSeconds: Float) -> Unit
) {
    // collectAsState makes this composable recompose on each uiState emission, so the icon, label
    // and slider below all reflect the same latest state.
    val state by viewModel.uiState.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Video AmLiveWindow — attach surface in surfaceCreated()
        AndroidView(
            factory = { ctx ->
                AmLiveWindow(ctx).also { liveWindow ->
                    liveWindow.holder.addCallback(object : SurfaceHolder.Callback {
                        // The factory runs only when the view is first created, and the surface
                        // may not exist yet. Waiting for surfaceCreated makes sure
                        // attachFullscreenSurface gets a window whose surface is ready.
                        override fun surfaceCreated(holder: SurfaceHolder) {
                            Timber.tag("FullscreenPreviewScreen").d("surfaceCreated → attachFullscreenSurface")
                            viewModel.attachFullscreenSurface(liveWindow)
                            // Unregistering after the first call means a later surfaceCreated on
                            // this holder, for example after the surface is destroyed and
                            // recreated, does not call attachFullscreenSurface again.
                            liveWindow.holder.removeCallback(this)
                        }
                        // Size changes and destruction are ignored here; the view's layout already
                        // follows the aspectRatio modifier.
                        override fun surfaceChanged(h: SurfaceHolder, f: Int, w: Int, ht: Int) {}
                        override fun surfaceDestroyed(h: SurfaceHolder) {}
                    })
                }
            },
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
        )

        // Exit fullscreen button — top-left
        IconButton(
            onClick = { onClose(state.currentTimeSec) },
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 12.dp, top = 4.dp)
                .size(40.dp)
        ) {
            // Color.Unspecified keeps the drawable's own colors instead of tinting it with the
            // content color.
            Icon(
                painter = painterResource(R.drawable.btn_nav_back),
                contentDescription = "返回",
                tint = Color.Unspecified,
                modifier = Modifier.size(28.dp)
            )
        }

        // Play/Pause — center
        IconButton(
            onClick = { viewModel.togglePlay() },
            modifier = Modifier.align(Alignment.Center).size(56.dp)
        ) {
            // The icon shows the action a tap will take: the pause drawable while state.isPlaying
            // is true, otherwise the play drawable.
            Icon(
                painter = painterResource(if (state.isPlaying) R.drawable.btn_timeline_pause else R.drawable.btn_timeline_play),
                contentDescription = if (state.isPlaying) "暂停" else "播放",
                tint = Color.Unspecified,
                modifier = Modifier.size(28.dp)
            )
        }

        // Timeline row: time label + slider — bottom panel
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color(0xFF202020))
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both time strings come preformatted from the state, so this label only joins them
            // with a slash.
            Text(
                text = "${state.currentTimeStr}/${state.totalTimeStr}",
                fontSize = 10.sp,
                color = Color.White
            )
            // The slider works on a 0..1 fraction. With 15 s played of 60 s it sits at 0.25, and
            // dragging it to 0.5 calls seekTo(30). coerceIn clamps overshoot, so 61 of 60 shows as
            // 1. When the total duration is 0, the slider stays at 0 and any drag seeks to 0.
            Slider(
                value = if (state.totalDurationSec > 0f)
                    (state.currentTimeSec / state.totalDurationSec).coerceIn(0f, 1f)
                else 0f,
                onValueChange = { fraction ->
                    viewModel.seekTo(fraction * state.totalDurationSec)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = SliderThumbColor,
                    activeTrackColor = SliderActiveColor,
                    inactiveTrackColor = Color.White.copy(alpha = 0.1f)
                )
            )
        }
    }
}
