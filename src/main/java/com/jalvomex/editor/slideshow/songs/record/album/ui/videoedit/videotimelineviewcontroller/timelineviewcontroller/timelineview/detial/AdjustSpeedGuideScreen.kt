/*
 * Shows a full-screen black tutorial overlay about speed points: a close button beside a title,
 * two centered description texts, and a looping video that fills the remaining height. One
 * MediaPlayer is remembered for the overlay's lifetime. A TextureView hosted through AndroidView
 * hands that player a surface. Once the surface is available, the player loads a bundled asset and
 * starts after asynchronous preparation. The player is stopped and released when the overlay
 * leaves composition, and dismissal is left to the caller through onClose, since no visibility
 * state is kept here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.graphics.SurfaceTexture
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.Color7F8287

/**
 * The close box and its icon both use CLOSE_BTN_SIZE, so the tap target matches the drawn icon
 * exactly.
 */
private val CLOSE_BTN_SIZE = 31.dp
private val CLOSE_LEADING = 12.dp
private val CLOSE_TOP = 8.dp
private val TITLE_FONT_SIZE = 16.sp
private val MAIN_DESC_FONT_SIZE = 15.sp
private val SUB_DESC_FONT_SIZE = 13.sp
private val TITLE_TO_MAIN_DESC = 42.dp
private val DESC_HORIZONTAL_PADDING = 27.dp
private val MAIN_TO_SUB_DESC = 14.dp
private val DESC_TO_PLAYER = 24.dp
private val PLAYER_HORIZONTAL_PADDING = 24.dp

@Composable
fun AdjustSpeedGuideOverlay(onClose: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one player across recompositions, so the surface listener built once in the
    // AndroidView factory and the dispose block both work on the same instance.
    val mediaPlayer = remember { MediaPlayer() }
    // The key never changes, so onDispose runs only when the overlay leaves composition, not on
    // recomposition.
    DisposableEffect(mediaPlayer) {
        onDispose {
            // stop can throw if the player never reached a playing or prepared state, for example
            // when no surface appeared yet; separate runCatching calls let release run anyway.
            runCatching { mediaPlayer.stop() }
            runCatching { mediaPlayer.release() }
        }
    }
    // Consume touches so the content underneath stays inert.
    val eatTouches = remember { MutableInteractionSource() }
        // The black background spans edge to edge, while the inner column's insets keep the
        // content clear of the system bars.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(interactionSource = eatTouches, indication = null,  onClick = { }),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(CLOSE_TOP))
                // The close button and the title share one row box, so the title is centered over
                // the whole padded row rather than the space after the button; with 12dp start
                // padding its center sits 6dp right of the screen center.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = CLOSE_LEADING),
                    contentAlignment = Alignment.CenterStart
                ) {
                    val closeInteractionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .size(CLOSE_BTN_SIZE)
                            .clickable(interactionSource = closeInteractionSource, indication = null,  onClick = onClose),
                        contentAlignment = Alignment.Center
                    ) {
                        // Color.Unspecified draws the drawable in its own colors instead of
                        // tinting it.
                        Icon(
                            painter = painterResource(R.drawable.ic_guide_close),
                            contentDescription = null,
                            modifier = Modifier.size(CLOSE_BTN_SIZE),
                            tint = Color.Unspecified
                        )
                    }
                    Text(
                        text = stringResource(R.string.tutorial),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = TITLE_FONT_SIZE,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                }
                Spacer(Modifier.height(TITLE_TO_MAIN_DESC))
                Text(
                    text = stringResource(R.string.advanced_speed_effects),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DESC_HORIZONTAL_PADDING),
                    color = Color.White,
                    fontSize = MAIN_DESC_FONT_SIZE,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )
                Spacer(Modifier.height(MAIN_TO_SUB_DESC))
                Text(
                    text = stringResource(R.string.play_with_speed_points_to_apply_mutiple_speeds_and_other_amazing_effects_to_the_same_clip),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DESC_HORIZONTAL_PADDING),
                    color = Color7F8287,
                    fontSize = SUB_DESC_FONT_SIZE,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )
                Spacer(Modifier.height(DESC_TO_PLAYER))
                // Loops until the user taps close — never auto-dismisses.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PLAYER_HORIZONTAL_PADDING)
                        .weight(1f),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The factory runs once when the view is created, and there is no update
                    // block, so the listener is never re-attached on recomposition.
                    AndroidView(
                        factory = { ctx ->
                            TextureView(ctx).apply {
                                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                                    // All player setup waits for this callback, so playback cannot
                                    // begin before the TextureView owns a surface; the order
                                    // surface, data source, options, prepared listener,
                                    // prepareAsync follows the MediaPlayer state rules.
                                    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
                                        try {
                                            mediaPlayer.setSurface(Surface(st))
                                            // openFd works only for assets stored uncompressed in
                                            // the package, otherwise it throws and setup stops
                                            // here.
                                            val descriptor = ctx.assets.openFd("speed_guide.mp4")
                                            // The descriptor points into the packaged file, so the
                                            // offset and length limit the player to the asset's
                                            // own bytes.
                                            mediaPlayer.setDataSource(
                                                descriptor.fileDescriptor,
                                                descriptor.startOffset,
                                                descriptor.length
                                            )
                                            // MediaPlayer lets the caller close the descriptor
                                            // once setDataSource returns.
                                            descriptor.close()
                                            mediaPlayer.isLooping = true
                                            mediaPlayer.setVideoScalingMode(
                                                MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                                            )
                                            // The listener is registered before prepareAsync so
                                            // the prepared callback cannot be missed, and start is
                                            // called only from it.
                                            mediaPlayer.setOnPreparedListener { it.start() }
                                            mediaPlayer.prepareAsync()
                                        } catch (e: Exception) {
                                        }
                                    }
                                    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}
                                    // Returning false tells TextureView not to release the
                                    // SurfaceTexture itself after this callback.
                                    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean = false
                                    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFF0E0E0E, widthDp = 360, heightDp = 780)
fun PreviewAdjustSpeedGuideOverlay() {
    // The no-op onClose makes the close button do nothing in the preview.
    FilmixTheme { AdjustSpeedGuideOverlay(onClose = {}) }
}
