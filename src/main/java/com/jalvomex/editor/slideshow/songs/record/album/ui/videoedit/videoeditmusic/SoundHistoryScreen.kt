/*
 * Shows the list of recently used sounds and lets the user preview one or pick one. The screen
 * reads a state flow from SoundHistoryViewModel and shows one of three states: a spinner while
 * loading, a message when there are no sounds, or a lazy list of rows. It asks the view model to
 * load the history once when it first appears and stops any playing preview when it leaves. A tap
 * on a row toggles that sound's preview in the view model, and the Add pill passes the bean back
 * through onSelectSound. The preview composable builds the same layout from two sample beans, with
 * no view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

// ─────────────────────────────────────────────────────────────────────────────
// SOUND HISTORY SCREEN
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Sound history screen — shows recently used sounds.
 *
 * @param viewModel    ViewModel managing playback and history data.
 * @param onBack       Called when back button is tapped.
 * @param onSelectSound Called with the selected [HistorySoundBean] when "Add" is tapped.
 */
@Composable
fun SoundHistoryScreen(
    viewModel: SoundHistoryViewModel,
    onBack: () -> Unit = {},
    onSelectSound: (HistorySoundBean) -> Unit = {}
) {
    // collectAsState recomposes the screen on every new historyState value, and the when block
    // below always picks its branch from the latest value.
    val state by viewModel.historyState.collectAsState()

    // The Unit key runs loadHistorySound once when the screen enters composition, not on every
    // recomposition. If the screen leaves and comes back, the load runs again.
    LaunchedEffect(Unit) {
        viewModel.loadHistorySound()
    }

    // Stop any running preview when the screen leaves the composition
    DisposableEffect(Unit) {
        onDispose { viewModel.stopPreview() }
    }

    // The nav bar stays at the top in every state, and only the area below it changes with the
    // load state.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SoundPickerBgColor)
    ) {
        // ── Nav bar ────────────────────────────────────────────────────────
        MusicNavBar(
            title = stringResource(id = R.string.history),
            onClose = onBack,
            isBack = true
        )

        // ── Main area ──────────────────────────────────────────────────────
        when (val s = state) {
            is HistorySoundUiState.Loading -> {
                // While loading, the spinner is centred in all the space left under the nav bar.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = SoundDurationColor)
                }
            }

            is HistorySoundUiState.Empty -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // When there is no history, a dimmed message at 40% white is centred in place
                    // of the list.
                    Text(
                        text = stringResource(id = R.string.you_havent_used_any_music),
                        color = Color.White.copy(alpha = 0.4f),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            is HistorySoundUiState.Success -> {
                // The 48dp bottom padding lets the last row scroll clear of the bottom edge
                // instead of stopping flush against it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 8.dp, bottom = 48.dp)
                ) {
                    // Rows are keyed by filePath, so each path in s.items must be unique, because
                    // LazyColumn rejects duplicate keys. The row tap sends both the id and the
                    // path to togglePreview, which decides whether to start or stop playback.
                    items(s.items, key = { it.filePath }) { sound ->
                        HistorySoundItem(
                            sound = sound,
                            onClick = { viewModel.togglePreview(sound.id, sound.filePath) },
                            onAddClick = { onSelectSound(sound) }
                        )
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// HISTORY SOUND ITEM
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Single row in the sound history list.
 *
 *   [name]  ...  [  Add  ] ← rounded pill button
 *
 * Tapping the row calls [onClick]; tapping the pill calls [onAddClick].
 */
@Composable
private fun HistorySoundItem(
    sound: HistorySoundBean,
    onClick: () -> Unit = {},
    onAddClick: () -> Unit
) {
    // The row has a fixed height of 64dp. clickable comes before padding, so the padded edges are
    // part of the tap area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable(onClick = onClick)
            .padding(start = 21.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the name all the width the pill does not use. A long name wraps to two
        // lines and then ends with an ellipsis, so the pill is never pushed off the row.
        Text(
            text = sound.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        // The pill's 13dp corner radius is half its 26dp height, so its ends are full semicircles.
        // clip comes before background and clickable, so both the fill and the ripple follow the
        // rounded shape, and the last padding only spaces the label inside.
        Spacer(modifier = Modifier.width(10.dp))

        // "Add" button — white pill
        Box(
            modifier = Modifier
                .defaultMinSize(minWidth = 52.dp)
                .height(26.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color.White)
                .clickable(onClick = onAddClick)
                .padding(horizontal = 13.dp),
            contentAlignment = Alignment.Center
        ) {
            // The dark label keeps contrast against the white pill fill.
            Text(
                text = stringResource(id = R.string.add),
                color = Color(0xFF1A1A1A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// PREVIEWS
// ─────────────────────────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFF1C1C1C, name = "History — Success")
@Composable
private fun PreviewSoundHistoryScreen() {
    // Two sample entries with different file paths, so the keyed list below gets unique keys.
    val fakeBeans = listOf(
        HistorySoundBean(1, "Rain Drop", "/path/rain.mp3", 4.0f),
        HistorySoundBean(2, "Thunder", "/path/thunder.mp3", 2.5f)
    )
    // The layout is rebuilt by hand here because a preview has no view model, so the rows have
    // empty callbacks and do nothing when tapped.
    FilmixTheme {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxSize()
                .background(SoundPickerBgColor)
        ) {
            // The title is a literal string and the close action does nothing, so the preview does
            // not depend on string resources.
            MusicNavBar("History", {}, isBack = true)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // These rows are keyed by filePath the same way as the real list, so the preview
                // lays out rows like the live screen.
                items(fakeBeans, key = { it.filePath }) { s ->
                    HistorySoundItem(
                        sound = s,
                        onClick = {},
                        onAddClick = {}
                    )
                }
            }
        }
    }
}
