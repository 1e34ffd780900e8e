/*
 * Shows the result page after an export: a back button, a preview box with the video's first
 * decodable frame under a play icon, a save-to-gallery label and three share targets. All data
 * comes from the view model's uiState. The preview frame is decoded off the main thread with
 * MediaMetadataRetriever and keyed on the video path. Tapping the preview hands the path to the
 * caller to open the player, while save and share go to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** After-export page: preview frame (tap plays it), gallery save state and share targets. */
@Composable
fun VideoShareScreen(
    viewModel: VideoShareViewModel,
    onBack: () -> Unit,
    onOpenVideoPlayer: (String) -> Unit
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // Re-runs whenever videoPath changes, starting from null, so the box stays black until a frame
    // is decoded.
    val frame by produceState<Bitmap?>(null, state.videoPath) {
        value = withContext(Dispatchers.IO) {
            // Any failure, such as an empty or unreadable path, becomes a null frame, and only the
            // play icon appears; the retriever is released even when setDataSource throws.
            runCatching {
                MediaMetadataRetriever().run {
                    try { setDataSource(state.videoPath); frameAtTime } finally { release() }
                }
            }.getOrNull()
        }
    }
    Column(Modifier.fillMaxSize().background(Color(0xFF2B2B36)).statusBarsPadding()) {
        IconButton(onClick = onBack) {
            Icon(painterResource(R.drawable.btn_nav_back), contentDescription = "Back", tint = Color.White)
        }
        // With no known ratio (0, the init default) the box falls back to 9:16 portrait;
        // matchHeightConstraintsFirst with weight(1f) lets the remaining height fix the size and
        // the width follow from the ratio.
        Box(
            Modifier.fillMaxWidth().padding(24.dp)
                .aspectRatio(if (state.videoWHRate > 0f) state.videoWHRate else 9f / 16f, matchHeightConstraintsFirst = true)
                .weight(1f).align(Alignment.CenterHorizontally)
                .background(Color.Black)
                .clickable(enabled = state.videoPath.isNotEmpty()) { onOpenVideoPlayer(state.videoPath) },
            contentAlignment = Alignment.Center
        ) {
            frame?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
            Icon(painterResource(R.drawable.ic_player_play), contentDescription = "Play", tint = Color.White)
        }
        // isSaved is checked before isSaving, and taps are ignored in both states;
        // applicationContext is passed so the background save does not hold the Activity.
        Text(
            text = when {
                state.isSaved -> stringResource(R.string.saved)
                state.isSaving -> "…"
                else -> stringResource(R.string.save_to_gallery)
            },
            color = Color.White,
            modifier = Modifier.align(Alignment.CenterHorizontally)
                .clickable(enabled = !state.isSaved && !state.isSaving) { viewModel.autoSaveToGallery(context.applicationContext) }
                .padding(8.dp)
        )
        Row(Modifier.fillMaxWidth().padding(24.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The first two targets pass a package name to address one app directly; the third
            // passes none and gets the system chooser.
            ShareTarget(R.drawable.share_btn_ins, stringResource(R.string.instagram)) { viewModel.share(context, "com.instagram.android") }
            ShareTarget(R.drawable.share_btn_fb, stringResource(R.string.facebook)) { viewModel.share(context, "com.facebook.katana") }
            ShareTarget(R.drawable.share_btn_more, stringResource(R.string.more)) { viewModel.share(context) }
        }
    }
}

@Composable
private fun ShareTarget(icon: Int, label: String, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(icon), contentDescription = label, modifier = Modifier.size(48.dp))
        Text(label, color = Color.White)
    }
}
