/*
 * Plays one video full screen using a looping ExoPlayer inside a media3 PlayerView, which brings
 * its own controls, plus a back-style close button in the top corner. The player's lifetime is
 * tied to composition and to the uri: it is created when first needed and released when the screen
 * leaves composition.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.jalvomex.editor.slideshow.songs.record.album.R

/** Full-screen playback of [videoUri] with the player's own controls, looping, and a close button. */
@Composable
fun VideoPlayerScreen(videoUri: Uri, onClose: () -> Unit) {
    val context = LocalContext.current
    // Remembered per videoUri, so recompositions reuse one player while a new uri builds a new
    // one.
    val player = remember(videoUri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUri))
            // REPEAT_MODE_ONE restarts the same item when it ends; playWhenReady starts playback
            // as soon as prepare has buffered enough.
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
            playWhenReady = true
        }
    }
    // Keyed on the player, so release runs when this player is replaced or the screen is removed,
    // and decoder resources are freed either way.
    DisposableEffect(player) { onDispose { player.release() } }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once to create the PlayerView and attach the remembered player; the
        // PlayerView supplies the on-screen controls.
        AndroidView(
            factory = { PlayerView(it).apply { this.player = player } },
            modifier = Modifier.fillMaxSize()
        )
        IconButton(onClick = onClose, modifier = Modifier.statusBarsPadding().padding(8.dp).align(Alignment.TopStart)) {
            Icon(painterResource(R.drawable.btn_nav_back), contentDescription = "Close", tint = Color.White)
        }
    }
}
