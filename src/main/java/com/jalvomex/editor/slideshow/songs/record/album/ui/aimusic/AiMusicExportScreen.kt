/*
 * Shows the result screen for a generated music track: it prepares a MediaPlayer from the model's
 * local file, plays and seeks it through a slider and a play/pause button, and lets the user save,
 * share or report the track. All playback state lives in AiMusicExportScreen as remembered state.
 * A 100 ms polling loop copies the player position into currentTimeSec, and the player section
 * reports drags and seeks back through callbacks. A drag pauses playback, and the final seek
 * resumes it only if it was playing when the drag began. Saving copies the file into a document
 * the user picks, sharing sends a FileProvider URI through the system chooser, and the report card
 * is drawn over the whole screen.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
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
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AudioSlider
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.ReportCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Top-level value, so the gradient is built once and reused by every AiMusicSaveButton.
 */
private val ExportGradientBrush = Brush.horizontalGradient(
    listOf(Color(0xFF00D4FF), Color(0xFF7A28F4))
)

/**
 * Holds the player and all playback state; the child composables get only plain values and
 * callbacks, so any new playback behaviour belongs here.
 */
@Composable
fun AiMusicExportScreen(
    model: AiMusicGenerateReqModel,
    type: AiMusicExportComeInType = AiMusicExportComeInType.TOOL,
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var isPlaying by remember { mutableStateOf(false) }
    var currentTimeSec by remember { mutableFloatStateOf(0f) }
    var totalTimeSec by remember { mutableFloatStateOf(0f) }
    // True from the first slider movement until the seek callback; while it is true the polling
    // loop does not run, so it cannot overwrite the position being dragged.
    var isDragging by remember { mutableStateOf(false) }
    // Set only on the first drag event of a gesture, because onSliderDrag pauses playback and sets
    // isPlaying to false, so later events in the same gesture would record false.
    var wasPlayingBeforeDrag by remember { mutableStateOf(false) }
    var showReport by remember { mutableStateOf(false) }

    // A player that fails to prepare is released and replaced by null
    val mediaPlayer = remember(model.musicLocalPath) {
        // Keyed on the path, so a new path builds a new player, and the DisposableEffect below
        // releases the old one because its key changes.
        val path = model.musicLocalPath
        if (path.isNotEmpty()) {
            val created = MediaPlayer()
            try {
                created.setDataSource(path)
                created.prepare()
                created
            } catch (e: CancellationException) {
                try {
                    created.release()
                } catch (_: Exception) {
                }
                throw e
            } catch (e: Exception) {
                try {
                    created.release()
                } catch (_: Exception) {
                }
                null
            }
        } else {
            null
        }
    }
    // onDispose runs when the player instance changes or the screen leaves composition, so each
    // prepared player is released exactly once.
    DisposableEffect(mediaPlayer) {
        onDispose { mediaPlayer?.release() }
    }

    // The callback gets a null URI when the user cancels the picker, and then nothing is written.
    val saveLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("audio/mpeg")
    ) { uri: Uri? ->
        uri ?: return@rememberLauncherForActivityResult
        val path = model.musicLocalPath
        if (path.isEmpty()) return@rememberLauncherForActivityResult
        // The copy runs in the composition's coroutine scope on the IO dispatcher, keeping file
        // I/O off the main thread.
        scope.launch(Dispatchers.IO) {
            try {
                // openOutputStream can return null, in which case nothing is copied; both use
                // blocks close their stream even when copyTo throws.
                context.contentResolver.openOutputStream(uri)?.use { output ->
                    File(path).inputStream().use { input -> input.copyTo(output) }
                }
            } catch (_: IOException) {
            }
        }
    }

    LaunchedEffect(mediaPlayer) {
        // MediaPlayer reports milliseconds, so 183500 ms becomes 183.5 seconds.
        mediaPlayer?.let { totalTimeSec = it.duration / 1000f }
    }
    // Restarts whenever the player or isPlaying changes; a pause ends the loop, and pressing play
    // starts a new one.
    LaunchedEffect(mediaPlayer, isPlaying) {
        while (isActive && isPlaying && !isDragging) {
            mediaPlayer?.let {
                currentTimeSec = it.currentPosition / 1000f
                // At the end of the track it rewinds to 0 and pauses, so the next play starts from
                // the beginning. The totalTimeSec > 0 check keeps a zero duration from counting as
                // finished straight away.
                if (currentTimeSec >= totalTimeSec && totalTimeSec > 0f) {
                    it.seekTo(0)
                    it.pause()
                    currentTimeSec = 0f
                    isPlaying = false
                }
            }
            delay(100)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AiMusicExportNavBar(
                onBack = {
                    analysis("AI音乐_结果_返回")
                    onBack()
                },
                onShare = {
                    analysis("AI音乐_结果_分享")
                    shareMusic(context, model)
                },
                onReport = {
                    analysis("AI音乐_结果_举报")
                    showReport = true
                }
            )
            Spacer(Modifier.weight(1f))

            AiMusicCoverImage(
                imageUrl = model.musicImage,
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(40.dp)),
            )

            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = model.musicTitle.ifEmpty {
                    // With no title, the current date and time is shown instead, formatted with
                    // the default locale.
                    SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
                        .format(Date())
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(20.dp))

            AiMusicPlayerSection(
                current = currentTimeSec,
                total = totalTimeSec.coerceAtLeast(1f),
                isPlaying = isPlaying,
                onSeek = { sec ->
                    isDragging = false
                    currentTimeSec = sec
                    mediaPlayer?.seekTo((sec * 1000).toInt())
                    if (wasPlayingBeforeDrag) {
                        mediaPlayer?.start()
                        isPlaying = true
                    }
                },
                onSliderDrag = {
                    if (!isDragging) wasPlayingBeforeDrag = isPlaying
                    isDragging = true
                    if (isPlaying) {
                        mediaPlayer?.pause()
                        isPlaying = false
                    }
                },
                onPlayPause = {
                    if (isPlaying) {
                        mediaPlayer?.pause()
                        isPlaying = false
                    } else {
                        mediaPlayer?.start()
                        isPlaying = true
                    }
                }
            )

            Spacer(Modifier.weight(1f))
            AiMusicSaveButton(
                onClick = {
                    analysis("AI音乐_结果_保存")
                    val name = model.musicTitle.ifEmpty { "music" }
                    saveLauncher.launch("$name.mp3")
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp, vertical = 32.dp)
                    .height(52.dp),
            )
        }

        // Placed after the Column inside the same Box, so the report card is drawn on top of the
        // screen content.
        if (showReport) {
            ReportCard(
                musicLocalPath = model.musicLocalPath,
                type = ReportComeInType.AI_MUSIC_EXPORT,
                onDismiss = { showReport = false }
            )
        }
    }
}

/**
 * Back is aligned to the start; report and share sit together at the end, with report first.
 */
@Composable
private fun AiMusicExportNavBar(
    onBack: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 4.dp),
        ) {
            BackIcon()
        }
        Row(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            IconButton(onClick = onReport) { ReportIcon() }
            IconButton(onClick = onShare) { ShareIcon() }
        }
    }
}

@Composable
private fun AiMusicCoverImage(
    imageUrl: String,
    modifier: Modifier = Modifier,
) {
    // The same drawable serves as placeholder and error image, so a missing or failed cover looks
    // the same as one that is still loading.
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier.background(Color(0xFF1C1C1F)),
        contentScale = ContentScale.Crop,
        placeholder = painterResource(R.drawable.bg_aimusic_top),
        error = painterResource(R.drawable.bg_aimusic_top),
    )
}

@Composable
private fun AiMusicPlayerSection(
    current: Float,
    total: Float,
    isPlaying: Boolean,
    onSeek: (Float) -> Unit,
    onSliderDrag: () -> Unit,
    onPlayPause: () -> Unit
) {
    // Keyed on current, so every new position from the parent resets the local slider value to
    // that position.
    var sliderValue by remember(current) { mutableFloatStateOf(current) }
    var isSliderDragging by remember { mutableStateOf(false) }
    // While the user drags, the local value drives both the thumb and the elapsed-time label;
    // otherwise the parent's polled position does.
    val displayValue = if (isSliderDragging) sliderValue else current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 53.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Every movement marks a drag and calls onSliderDrag, which pauses playback; when the
        // gesture finishes, the last local value is passed to onSeek.
        AudioSlider(
            value = displayValue,
            maxValue = total,
            onValueChange = {
                isSliderDragging = true
                sliderValue = it
                onSliderDrag()
            },
            onValueChangeFinished = {
                isSliderDragging = false
                onSeek(sliderValue)
            },
            modifier = Modifier.fillMaxWidth(),
            activeColor = Color(0xFF1092E4),
            trackHeight = 3.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = formatSeconds(displayValue),
                color = Color(0xFFECECEC).copy(alpha = 0.4f),
                fontSize = 10.sp
            )
            Text(
                text = formatSeconds(total),
                color = Color(0xFFECECEC).copy(alpha = 0.4f),
                fontSize = 10.sp
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            IconButton(
                onClick = onPlayPause,
                modifier = Modifier.size(58.dp),
            ) {
                Icon(
                    painter = painterResource(if (isPlaying) R.drawable.ic_player_pause else R.drawable.ic_player_play),
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    modifier = Modifier
                        .size(58.dp),
                    tint = Color.White
                )
            }
        }
    }
}

@Composable
fun AiMusicSaveButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The button keeps its own interaction source and passes indication = null, so a press shows
    // no ripple.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(27.dp))
            .background(ExportGradientBrush)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.hp334),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Truncates to whole seconds and clamps negatives to 0. For example, 125.7 becomes 125, which
 * gives "02:05". Minutes are not rolled over into hours, so 3725 seconds shows as "62:05".
 */
private fun formatSeconds(seconds: Float): String {
    val s = seconds.toInt().coerceAtLeast(0)
    val m = s / 60
    val r = s % 60
    return String.format("%02d:%02d", m, r)
}

/**
 * Returns without doing anything when the path is empty or the file does not exist, so the share
 * button then has no visible effect.
 */
private fun shareMusic(ctx: Context, model: AiMusicGenerateReqModel) {
    if (model.musicLocalPath.isEmpty()) return
    val f = File(model.musicLocalPath)
    if (!f.exists()) return
    // getUriForFile needs a FileProvider registered under the package name plus ".fileprovider"
    // that covers this file's location; otherwise it throws IllegalArgumentException.
    val uri: Uri = FileProvider.getUriForFile(
        ctx,
        "${ctx.packageName}.fileprovider",
        f
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "audio/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        if (model.musicTitle.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, model.musicTitle)
        // The read grant lets the app chosen in the chooser open the content URI without file
        // permissions of its own.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // A null title leaves the chooser heading to the system.
    ctx.startActivity(Intent.createChooser(intent, null))
}

/**
 * Renders the screen with a title-only model, so the preview shows the layout and the title text.
 */
@Preview(showBackground = false)
@Composable
fun PreviewAiMusicExportScreen() {
    FilmixTheme(darkTheme = false, dynamicColor = false) {
        PreviewAiMusicExportScreenContent()
    }
}

@Composable
private fun PreviewAiMusicExportScreenContent() {
    AiMusicExportScreen(model = AiMusicGenerateReqModel(musicTitle = "AI music"))
}

/**
 * The navigation icons below are internal so other screens in the module can reuse them; each one
 * is tinted white for the dark background.
 */
@Composable
internal fun BackIcon() {
    Icon(painterResource(R.drawable.btn_nav_back), "Back", tint = Color.White)
}

@Composable
internal fun ShareIcon() {
    Icon(painterResource(R.drawable.share_more), "Share", tint = Color.White)
}

@Composable
internal fun ReportIcon() {
    Icon(painterResource(R.drawable.ic_player_report), "Report", tint = Color.White)
}
