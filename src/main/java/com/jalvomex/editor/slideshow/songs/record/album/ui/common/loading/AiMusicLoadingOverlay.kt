/*
 * Draws a full-screen overlay for AI music generation: a muted looping video sits behind a bold
 * title, a caption that depends on the phase, and an optional pill and back button.
 * AiMusicLoadingOverlay layers AiMusicLoadingContent under the back button and absorbs taps.
 * AiMusicLoadingContent picks the caption from the phase and, only in PROGRESSING, steps a
 * remembered tip index every 3 seconds. LoopingVideoBackground owns an ExoPlayer that it builds
 * when it enters composition and releases when it leaves. In UPLOADING both the back button and
 * the pill are hidden.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.delay

/**
 * Captions shown one after another during PROGRESSING, in list order. The index wraps by this
 * list's size, so the list must not be empty: with six entries, index 5 advances to (5 + 1) % 6 =
 * 0.
 */
private val CYCLING_TIP_RES_IDS = listOf(
    R.string.p867,
    R.string.hp399,
    R.string.hp483,
    R.string.hp370,
    R.string.hp484,
    R.string.hp633,
)

/**
 * Full-screen loading overlay for AI music generation:
 *  - black background with the looping anime_export_big.mp4 backdrop
 *  - top-left back button, hidden during UPLOADING
 *  - center caption swaps based on [phase] below a shared bold title
 *  - pill button that calls [onGoBackground], hidden during UPLOADING
 */
@Composable
fun AiMusicLoadingOverlay(
    phase: AiGenerateLoadingPhase,
    onBack: () -> Unit,
    onGoBackground: () -> Unit,
) {
    // Children draw in order, so the back button added after the content sits on top and gets its
    // clicks before the tap-swallowing layer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Swallow taps that reach this layer so they don't fall through
            // to the content beneath.
            .pointerInput(Unit) { detectTapGestures { /* consume */ } },
        contentAlignment = Alignment.TopStart,
    ) {
        AiMusicLoadingContent(
            phase = phase,
            onGoBackground = onGoBackground,
        )

        // No back action is offered while uploading, which matches the hidden pill below.
        if (phase != AiGenerateLoadingPhase.UPLOADING) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .padding(start = 4.dp),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_back_arrow),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(30.dp),
                )
            }
        }
    }
}

/**
 * Uses no-op callbacks, so it shows the UPLOADING layout with both controls hidden and the fixed
 * caption.
 */
@Composable
fun PreviewAiMusicLoadingUploading() {
    FilmixTheme {
        AiMusicLoadingOverlay(
            phase = AiGenerateLoadingPhase.UPLOADING,
            onBack = {},
            onGoBackground = {},
        )
    }
}

/**
 * Uses no-op callbacks, so it shows the PROGRESSING layout with the pill visible and the tips
 * cycling.
 */
@Composable
fun PreviewAiMusicLoadingProgressing() {
    FilmixTheme {
        AiMusicLoadingOverlay(
            phase = AiGenerateLoadingPhase.PROGRESSING,
            onBack = {},
            onGoBackground = {},
        )
    }
}

@Composable
fun AiMusicLoadingContent(
    phase: AiGenerateLoadingPhase,
    onGoBackground: () -> Unit,
) {
    // The remember call has no key, so the index survives phase changes: leaving PROGRESSING and
    // coming back resumes from the last tip rather than from 0.
    var tipIndex by remember { mutableIntStateOf(0) }
    // Keying on phase restarts the effect on each phase change and cancels the running loop,
    // because delay suspends cancellably. The first tip stays up for 3 seconds, then the next one
    // appears every 3 seconds.
    LaunchedEffect(phase) {
        // Other phases show a fixed caption, so no timer runs for them.
        if (phase != AiGenerateLoadingPhase.PROGRESSING) return@LaunchedEffect
        delay(3000)
        while (true) {
            tipIndex = (tipIndex + 1) % CYCLING_TIP_RES_IDS.size
            delay(3000)
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The video is placed first so the column of text draws over it.
        LoopingVideoBackground(Modifier.fillMaxSize())

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.hp398),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            // Fixed-height slot so the title doesn't jiggle when caption line lengths differ.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Each phase maps to one caption, and all of them share the same grey 12 sp style
                // inside the 44 dp slot.
                when (phase) {
                    AiGenerateLoadingPhase.UPLOADING -> {
                        Text(
                            text = stringResource(R.string.hp384),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                    AiGenerateLoadingPhase.PROGRESSING -> {
                        // Reading tipIndex here makes this Text recompose on every tick of the
                        // timer above.
                        Text(
                            text = stringResource(CYCLING_TIP_RES_IDS[tipIndex]),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                    AiGenerateLoadingPhase.DOWNLOADING -> {
                        Text(
                            text = stringResource(R.string.hp485),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // The gap matches the 44 dp caption slot and the pill height, which keeps the vertical
            // metrics the same in every phase.
            Spacer(Modifier.height(44.dp))
            // Reserve the pill's slot at all times so the caption text doesn't
            // re-center when the pill toggles on/off between phases. The
            // fixed-size slot height means the Center layout always lays out
            // [title (bold), gap, slot, gap, pill] with the same metrics — the
            // only thing that changes is whether the dark pill paints.
            val showPill = phase != AiGenerateLoadingPhase.UPLOADING
            // The corner radius of 22 dp is half the 44 dp height, so the pill ends are fully
            // round. With a 146 dp minimum width, the reserved slot keeps its size even when it
            // has no text. The click handler is attached only when the pill shows, so the
            // transparent slot during UPLOADING does not react to taps. Indication is null, so a
            // tap shows no ripple.
            Box(
                modifier = Modifier
                    .defaultMinSize(minWidth = 146.dp)
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        if (showPill) Color(0xFF444444).copy(alpha = 0.5f)
                        else Color.Transparent,
                    )
                    .then(
                        if (showPill) Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onGoBackground,
                        ) else Modifier,
                    )
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (showPill) {
                    Text(
                        text = stringResource(R.string.hp284),
                        color = Color(0xFFECECEC),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

@Composable
private fun LoopingVideoBackground(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The player is built once for this call site because the remember call has no key. prepare
    // plus playWhenReady starts playback of the bundled asset right away. REPEAT_MODE_ALL restarts
    // it at the end, and volume 0 keeps it silent.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            val uri = Uri.parse("asset:///video/anime_export_big.mp4")
            setMediaItem(MediaItem.fromUri(uri))
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            prepare()
            playWhenReady = true
        }
    }

    // Releasing the player when the composable leaves composition frees the player and its
    // decoder. Without this step they would stay alive after the overlay closes.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }

    // The factory runs once, when the view is created, and there is no update block. Because the
    // player is remembered, the same instance stays attached for the view's lifetime.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            PlayerView(ctx).apply {
                this.player = player
                useController = false
                // ZOOM keeps the video's aspect ratio and crops it to fill the whole area, so no
                // black bars appear at the edges.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        },
    )
}
