/*
 * Renders a full-screen preview player whose state all comes from the caller: the play flag, the
 * formatted time strings, the position and the duration arrive as parameters, and every user
 * action goes back out through a callback. The native video surface is built inside an AndroidView
 * and handed to the caller through onAttachSurface once its surface exists. The slider works on a
 * 0..1 fraction, which is converted back into the caller's time units before onSeek is called.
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvomex.editor.slideshow.songs.record.album.R
import hl.productor.aveditor.AmLiveWindow

/**
 * 全屏预览播放器浮层。
 *
 * 结构：
 *   - 深色铺满背景（顶部安全区外延）
 *   - 居中的 [AmLiveWindow] SurfaceView，宽度铺满，按 [aspectRatio] 定高
 *   - 中央的播放 / 暂停覆盖按钮
 *   - 底部：时间文本 + Slider 进度条
 *   - 顶部左侧：关闭按钮
 *
 * 关闭按钮回调由调用方决定如何真正退出全屏。
 */
@Composable
fun FullscreenPlayerOverlay(
    isPlaying: Boolean,
    currentTimeStr: String,
    totalTimeStr: String,
    currentPosition: Float,
    duration: Float,
    aspectRatio: Float = 9f / 16f,
    onAttachSurface: (AmLiveWindow) -> Unit,
    onClose: () -> Unit,
    onPlayToggle: () -> Unit,
    onSeek: (Float) -> Unit,
) {
    // Children are drawn in order, so the buttons and the time bar sit on top of the video. The
    // background comes before the system-bar paddings, so the dark colour also fills behind the
    // status and navigation bars while the content stays inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF202020))
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // AmLiveWindow：factory 以 onAttachSurface 为键缓存；
        // surface 首次创建时回调 onAttachSurface，随后移除监听
        AndroidView(
            factory = remember(onAttachSurface) {
                { ctx ->
                    val w = AmLiveWindow(ctx)
                    // Puts this surface in SurfaceView's media-overlay layer, still behind the
                    // window itself, so the Compose controls drawn in the window stay visible over
                    // the video.
                    w.setZOrderMediaOverlay(true)
                    w.holder.addCallback(object : SurfaceHolder.Callback {
                        override fun surfaceCreated(holder: SurfaceHolder) {
                            onAttachSurface(w)
                            // Because the callback removes itself here, a surface that is
                            // destroyed and created again later does not trigger onAttachSurface a
                            // second time.
                            w.holder.removeCallback(this)
                        }
                        // Size changes and destruction are not passed on, so the caller only hears
                        // about the first creation.
                        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                        override fun surfaceDestroyed(holder: SurfaceHolder) {}
                    })
                    // There is no update block, so later recompositions leave the view alone; only
                    // the modifier's aspect ratio follows new parameters.
                    w
                }
            },
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .aspectRatio(aspectRatio),
        )

        // 顶部左侧关闭按钮
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopStart)
                .padding(start = 12.dp, top = 4.dp)
                .size(40.dp),
        ) {
            androidx.compose.material3.Icon(
                painter = androidx.compose.ui.res.painterResource(
                    R.drawable.ic_close_n,
                ),
                contentDescription = "退出全屏",
                modifier = Modifier.size(24.dp),
                tint = androidx.compose.ui.graphics.Color.White,
            )
        }

        // 中央播放 / 暂停按钮
        IconButton(
            onClick = onPlayToggle,
            modifier = Modifier.align(Alignment.Center).size(56.dp),
        ) {
            // Color.Unspecified keeps the drawable's own colours, unlike the close icon, which is
            // forced to white.
            androidx.compose.material3.Icon(
                painter = androidx.compose.ui.res.painterResource(
                    if (isPlaying) R.drawable.btn_timeline_pause else R.drawable.btn_timeline_play,
                ),
                contentDescription = if (isPlaying) "暂停" else "播放",
                modifier = Modifier.size(28.dp),
                tint = androidx.compose.ui.graphics.Color.Unspecified,
            )
        }

        // 底部时间 + Slider 区
        Column(
            modifier = Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color(0xFF202020))
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Joins the two strings with a bare slash, for example "00:05/00:30".
            Text(
                text = "$currentTimeStr/$totalTimeStr",
                color = Color.White,
                fontSize = 10.sp,
            )
            // With duration 0, dividing would give NaN or Infinity, so the slider is pinned to 0.
            // A position of 45 with a duration of 30 gives 1.5, which is clamped to 1.
            val sliderValue = if (duration > 0f) (currentPosition / duration).coerceIn(0f, 1f) else 0f
            // The thumb shows the incoming position, not the drag, so it moves only when the
            // caller updates currentPosition. Each drag change seeks right away: a fraction of 0.5
            // with a duration of 30 calls onSeek(15).
            Slider(
                value = sliderValue,
                onValueChange = { v -> onSeek(v * duration) },
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = SliderThumbColor,
                    activeTrackColor = SliderActiveColor,
                    inactiveTrackColor = Color.White.copy(alpha = 0.1f),
                ),
            )
        }
    }
}
