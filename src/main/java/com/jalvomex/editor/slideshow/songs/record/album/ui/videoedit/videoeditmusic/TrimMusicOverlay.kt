/*
 * Shows a bottom panel for trimming a music track. An ExoPlayer plays the file starting at the
 * left handle, and a polling loop mirrors its position into the playhead label. Near the right
 * handle the loop jumps playback back to the left handle, so the preview repeats inside the chosen
 * range. The state held in TrimMusicOverlay (leftValue, rightValue, currentTime, isPlaying) is
 * shared by the player, the slider callbacks and the time labels. The nav bar stops the player
 * before it calls onCancel, or onConfirm with the final bounds in seconds.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.L1ToolbarHeight
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.TimelineAreaHeight
import kotlinx.coroutines.delay

/**
 * Full-screen overlay: Nav bar, play button + song info, time ruler, waveform, range slider.
 *
 * Usage:
 * ```
 * TrimMusicOverlay(
 *     data = trimMusicData,
 *     onCancel = { },
 *     onConfirm = { left, right -> },
 * )
 * ```
 */
private val TrimTrackColor  = Color(0xFF1092E4)

private val TrimProgressColor = Color.White

/**
 * The playhead time in the ruler is drawn brighter than the two handle times that sit beside it.
 */
private  const val TrimCurrentTimeAlpha = 0.8f
private  const val TrimEdgeTimeAlpha    = 0.4f

/**
 * All times are in seconds as Float and are converted to milliseconds only at player calls. The
 * player is created once per composition and released when the overlay leaves the composition.
 */
@Composable
fun TrimMusicOverlay(
    data: TrimMusicData,
    onCancel: () -> Unit = {},
    onConfirm: (leftSec: Float, rightSec: Float) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current

    // A trimIn of zero or less means no start trim, so the left handle starts at 0; the preview's
    // trimIn of 10 puts it at 10.
    var leftValue by remember {
        mutableFloatStateOf(if (data.trimIn  > 0f) data.trimIn  else 0f)
    }
    // A trimOut of zero or less means no end trim, so the right handle sits at the full duration;
    // the preview's trimOut 50 with duration 100 puts it at 50.
    var rightValue by remember {
        mutableFloatStateOf(if (data.trimOut > 0f) data.trimOut else data.duration)
    }
    // The playhead starts at the left handle, matching the seek done when the media loads.
    var currentTime  by remember { mutableFloatStateOf(leftValue) }
    var isPlaying    by remember { mutableStateOf(false) }
    var totalWidth   by remember { mutableIntStateOf(0) }

    // remember keeps one player across recompositions; a new one would lose the loaded media and
    // playback position.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
        }
    }

    // Keyed on filePath, so a different path reloads the media. A blank path, as in the preview,
    // loads nothing and leaves isPlaying false.
    LaunchedEffect(data.filePath) {
        if (data.filePath.isNotBlank()) {
            val uri = when {
                data.filePath.startsWith("content://")
                        || data.filePath.startsWith("http") -> Uri.parse(data.filePath)
                else -> Uri.parse("file://${data.filePath}")
            }
            player.setMediaItem(MediaItem.fromUri(uri))
            player.prepare()
            // Seconds to milliseconds: a left handle at 10.0 seeks to 10000 ms.
            player.seekTo((leftValue * 1000).toLong())
            player.play()
            isPlaying = true
        }
    }

    // Releasing the player on dispose frees its decoder and audio resources when the overlay
    // closes.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }


    // Restarts whenever the play state or either bound changes, so the loop always compares
    // against the current handles. Compose cancels the previous loop on each restart, and setting
    // isPlaying to false also ends it.
    LaunchedEffect(isPlaying, leftValue, rightValue) {
        if (!isPlaying) return@LaunchedEffect
        while (true) {
            // A 16 ms wait polls roughly once per frame at 60 Hz, which is enough for a smooth
            // playhead label.
            delay(16L)
            currentTime = player.currentPosition / 1000f
            // The 0.1 s margin catches the end before playback passes it: with rightValue 50, a
            // position of 49.9 or more jumps back to leftValue, so the preview loops within the
            // range.
            if (currentTime >= rightValue - 0.1f) {
                player.seekTo((leftValue * 1000).toLong())
                currentTime = leftValue
            }
            if (!isPlaying) break
        }
    }

    // The bottom system inset is added to the panel height so the content keeps its full height
    // above the navigation bar.
    val navBottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The panel is as tall as the timeline area plus the toolbar, so it covers that region of the
    // editor exactly.
    val totalHeight: Dp = TimelineAreaHeight + L1ToolbarHeight + navBottomPadding

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {

        // The outer Box aligns to BottomCenter, which pins this column to the bottom of the
        // screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(totalHeight)
                .background(Color(0xFF1A1A1A))
                .navigationBarsPadding()
                .padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment  = Alignment.Start,
        ) {
            //  Row 1  ✕  ...  ✓  ─────────────────────────────────────────────
            TrimNavBar(
                onClose   = { player.stop(); onCancel() },
                onConfirm = { player.stop(); isPlaying = false; onConfirm(leftValue, rightValue) },
            )

            Spacer(Modifier.height(43.dp))  // Nav bar bottom → Row 2

            //  ▶  
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 38.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // With indication set to null the cover button shows no ripple; the icon swap is
                // the only feedback.
                val playInteraction = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .clickable(interactionSource = playInteraction, indication = null) {
                            // The toggle does not seek, so resuming continues from the current
                            // position rather than from the left handle.
                            if (isPlaying) { player.pause(); isPlaying = false }
                            else           { player.play();  isPlaying = true  }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // When coverUrl is missing or fails to load, the local music icon is shown
                    // instead.
                    AsyncImage(
                        model              = data.coverUrl,
                        contentDescription = null,
                        modifier           = Modifier.fillMaxSize().clip(CircleShape),
                        error              = painterResource(R.drawable.ic_musicstore_local_normal),
                        placeholder        = painterResource(R.drawable.ic_musicstore_local_normal),
                    )

                    // Dimmed cover with the play / pause icon on top
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter            = painterResource(
                                id = if (isPlaying) R.drawable.edit_ic_pause else R.drawable.edit_ic_play
                            ),
                            contentDescription = null,
                            modifier           = Modifier.size(26.dp),
                            tint               = Color.White,
                        )
                    }
                }

                Spacer(Modifier.width(30.dp)) // Play button → song info


                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment  = Alignment.Start,
                ) {

                    Text(

                        text     = data.musicName,
                        color    = Color.White,

                        fontSize = 14.sp,

                        fontWeight = FontWeight.Normal,
                    )

                    Spacer(Modifier.height(4.dp))

                    // Shows the full track length, not the trimmed range.
                    Text(

                        text     = stringResource(R.string.duration) + ": " + formatSeconds(data.duration),
                        color    = TrimTrackColor,

                        fontSize = 12.sp,
                    )
                }
            }

            Spacer(Modifier.height(19.dp))  // Row 2 bottom → Row 3 top

            //  Row 3 — time ruler 
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 46.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Left handle time — 40% white
                Text(
                    text     = formatSeconds(leftValue),
                    color    = Color.White.copy(alpha = TrimEdgeTimeAlpha),
                    fontSize = 10.sp,
                )
                // Equal weights on both spacers keep the playhead time centred between the two
                // handle times.
                Spacer(Modifier.weight(1f))
                // Current playhead time — 80% white
                Text(
                    text     = formatSeconds(currentTime),
                    color    = Color.White.copy(alpha = TrimCurrentTimeAlpha),
                    fontSize = 10.sp,
                )
                Spacer(Modifier.weight(1f))
                // Right handle time — 40% white
                Text(
                    text     = formatSeconds(rightValue),
                    color    = Color.White.copy(alpha = TrimEdgeTimeAlpha),
                    fontSize = 10.sp,
                )
            }

            Spacer(Modifier.height(8.dp))

            // ── Row 4 — waveform track + slider ───────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 46.dp, end = 23.dp)
                    .height(44.dp)
                    .onSizeChanged { totalWidth = it.width },
                contentAlignment = Alignment.TopStart,
            ) {
                // The rounded blue track sits behind the waveform, and the slider is drawn on top
                // of both in the same 44 dp box.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(TrimTrackColor),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The 5 dp vertical padding keeps the waveform bars off the track's rounded
                    // edges.
                    MusicWaveformView(
                        samplePoints = data.waveformData,
                        waveColor    = Color.White,
                        modifier = Modifier.fillMaxSize().padding(vertical = 5.dp),
                    )
                }

                // Range slider
                TrimRangeSlider(
                    minValue        = 0f,
                    maxValue        = data.duration,
                    currentLeft     = leftValue,
                    currentRight    = rightValue,
                    currentPosition = currentTime,
                    onDragStart     = { player.pause(); isPlaying = false },
                    onLeftChange    = { raw ->
                        leftValue   = raw.coerceIn(0f, rightValue - 1f)
                        currentTime = leftValue
                    },
                    onRightChange = { raw ->
                        rightValue = raw.coerceIn(leftValue + 1f, data.duration)
                    },
                    onDragEnd     = { isLeft ->
                        if (isLeft) {
                            // After a left-handle drag, playback restarts from the new start so
                            // the user hears the cut-in. The change callbacks above keep the
                            // handles at least one second apart, and the left handle moves the
                            // playhead with it.
                            player.seekTo((leftValue * 1000).toLong())
                            currentTime = leftValue
                            player.play()
                            isPlaying = true
                        } else {
                            // After a right-handle drag, the last three seconds before the end are
                            // previewed, clamped to the left handle. With right at 50 it starts at
                            // 47; with left 10 and right 12 the value 9 is clamped to 10.
                            val previewStart = (rightValue - 3f).let { if (it < leftValue) leftValue else it }
                            player.seekTo((previewStart * 1000).toLong())
                            currentTime = previewStart
                            player.play()
                            isPlaying = true
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

//  Nav Bar  
@Composable
private fun TrimNavBar(onClose: () -> Unit, onConfirm: () -> Unit) {
    // A 48 dp row with close on the left and confirm on the right; the weighted spacer between
    // them pushes confirm to the far edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Close ✕
        Box(
            modifier = Modifier.size(40.dp).clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter            = painterResource(R.drawable.ic_main_interface_close),
                contentDescription = null,
                modifier           = Modifier.size(24.dp),
                tint               = Color.White,
            )
        }

        Spacer(Modifier.weight(1f))

        // Confirm ✓
        Box(
            modifier = Modifier.size(40.dp).clickable(onClick = onConfirm),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter            = painterResource(R.drawable.ic_main_interface_ok),
                contentDescription = null,
                modifier           = Modifier.size(24.dp),
                tint               = Color.White,
            )
        }
    }
}

//  Helpers

private fun formatSeconds(sec: Float): String {
    // Minutes and seconds come from the truncated whole seconds and tenths from the fraction, so
    // 75.36 gives "01:15.3". The value is truncated, never rounded, and minutes above 99 simply
    // print more digits.
    val m   = sec.toInt() / 60
    val s   = sec.toInt() % 60
    val ds  = ((sec - sec.toInt()) * 10).toInt()
    return "%02d:%02d.%d".format(m, s, ds)
}

@Preview(showBackground = false)
@Composable
private fun PreviewTrimMusicOverlay() {
    // Uses a blank filePath, so no media loads and playback stays off; the handles show at 10 and
    // 50 of a 100-second track.
    FilmixTheme {
        TrimMusicOverlay(
            data = TrimMusicData(
                filePath   = "",
                musicName  = "Vibe",
                trimIn     = 10f,
                trimOut    = 50f,
                duration   = 100f,
            )
        )
    }
}
