/*
 * Draws the AI generation result page from the view model's uiState. Until reqState is Success it
 * shows a spinner with the current phase and a button that leaves the work running. After that it
 * switches to a looping player of the result file with the result actions. The back icon and the
 * report card are drawn over both branches. The card's visibility and its dismissal both go
 * through the view model, via openReportCard and dismissReportCard.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.ReportCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.NavBarBackIcon
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxReqState
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType

/**
 * The AI video result page: the generation phases while the worker runs (with "run in
 * background"), then the looping result video with share, report and remake.
 */
@Composable
fun MagicFxExportScreen(
    viewModel: MagicFxExportViewModel,
    onCloseFromError: () -> Unit,
    onGoBackground: () -> Unit,
    onShare: (String) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Every state other than Success, failures included, shows the waiting view.
        when (val req = state.reqState) {
            is MagicFxReqState.Success -> ExportSuccessContent(
                videoPath = req.resultVideoPath,
                videoRatio = req.videoWHRate,
                onRemake = onCloseFromError,
                onGoBackground = onGoBackground,
                onShare = { onShare(req.resultVideoPath) },
                onReport = viewModel::openReportCard,
            )
            else -> Column(
                Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator()
                // The phase enum name in lower case, e.g. a phase named UPLOADING reads
                // "uploading"; with no phase yet it reads "preparing".
                Text(state.loadingPhase?.name?.lowercase() ?: "preparing", color = Color.White, modifier = Modifier.padding(16.dp))
                TextButton(onClick = onGoBackground) { Text("Run in background") }
            }
        }
        // Drawn after the content so it sits on top in the corner; both this icon and Remake call
        // onCloseFromError.
        IconButton(onClick = onCloseFromError, modifier = Modifier.statusBarsPadding()) { NavBarBackIcon() }
        // The last child of the Box, so while shown the card covers the whole page, back icon
        // included.
        if (state.showReportCard) {
            ReportCard(
                musicLocalPath = state.videoPath,
                type = ReportComeInType.AI_MAGIC_FX_EXPORT,
                onDismiss = viewModel::dismissReportCard,
            )
        }
    }
}

/**
 * The finished video, looping, with remake, done (closes the upload page too), report and share.
 */
@Composable
fun ExportSuccessContent(
    videoPath: String,
    videoRatio: Float,
    onRemake: () -> Unit,
    onGoBackground: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on videoPath, so a new path builds a new player; an empty path leaves the player
    // prepared with no media item.
    val player = remember(videoPath) {
        ExoPlayer.Builder(context).build().apply {
            if (videoPath.isNotEmpty()) setMediaItem(MediaItem.fromUri(videoPath))
            repeatMode = Player.REPEAT_MODE_ALL
            playWhenReady = true
            prepare()
        }
    }
    // Releases each player when a new key replaces it or when this content leaves composition, so
    // no player outlives the page.
    DisposableEffect(player) { onDispose { player.release() } }
    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // useController = false hides the playback controls and the video just loops. A ratio of 0
        // or below falls back to square. The weight with fill false lets the video shrink to leave
        // room for the button row without being stretched to fill it.
        AndroidView(
            factory = { PlayerView(it).apply { this.player = player; useController = false } },
            modifier = Modifier.fillMaxWidth().aspectRatio(if (videoRatio > 0f) videoRatio else 1f).weight(1f, fill = false),
        )
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            TextButton(onClick = onRemake) { Text("Remake") }
            TextButton(onClick = onGoBackground) { Text("Done") }
            TextButton(onClick = onReport) { Text("Report") }
            TextButton(onClick = onShare) { Text("Save / Share") }
        }
    }
}
