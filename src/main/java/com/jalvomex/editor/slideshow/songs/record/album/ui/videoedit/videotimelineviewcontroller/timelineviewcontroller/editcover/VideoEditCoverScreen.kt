/*
 * Builds the cover editor screen from the view model's UI state. A top bar, a preview of either
 * the video or the album photo with a draggable text overlay, and a bottom toolbar are stacked in
 * a column. A capture spinner, a text input dialog and a text styling panel are layered above that
 * column. Data flows one way: state comes only from viewModel.uiState, and each user action goes
 * to a view model method or to one of the caller's callbacks, so the screen holds no state of its
 * own. The showCoverTextInput and showCoverSubtitlePicker flags decide which layers appear, and
 * the top bar hides while either is set.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview

import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.CoverTextEffect
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.LocalCoverTextEffects
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.PlayerColors
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.SubtitleInputDialog
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.SubtitlePickerPanel

/**
 * Root composable for the cover editor feature.
 *
 * ### Layout
 * ```
 * Box (fills screen)
 *   Column
 *     [CoverTopBar]    (hidden while the text input or the picker panel is shown)
 *     [preview area]   ← VideoPreviewArea  or  PhotoPreviewArea
 *       └── CoverTextOverlayBox  (draggable Text overlaid on top)
 *     [CoverBottomToolbar]
 *   [CircularProgressIndicator]   (when isCapturing)
 *   [SubtitleInputDialog]         (when showCoverTextInput)
 *   [SubtitlePickerPanel]         (bottom text-edit panel)
 * ```
 */
@SuppressLint("LocalContextGetResourceValueCall")
@Composable
fun VideoEditCoverScreen(
    viewModel: VideoEditCoverViewModel,
    aspectRatio: Float = 9f / 16f,
    onClose: () -> Unit = {},
    onCoverSaved: (coverUri: String) -> Unit = {},
    onPreviewClick: () -> Unit = {}
) {
    // collectAsState recomposes the screen whenever the view model emits a new state, and every
    // branch below reads that one snapshot, so the layers stay consistent with each other within a
    // frame.
    val state by viewModel.uiState.collectAsState()
    // Context is read here during composition because confirmCover is called later from a click
    // lambda, where composition locals such as LocalContext cannot be read.
    val context = LocalContext.current

    // Box draws later children on top of earlier ones, so the spinner, dialog and panel declared
    // after the Column always cover the editor content rather than pushing it aside.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CoverBgColor)
    ) {
        // The preview Box below takes weight 1f, so it gets whatever height is left after the
        // status bar spacer, the top bar and the toolbar have been measured.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This Spacer has no size of its own. It takes exactly the status bar inset, so the
            // top bar starts below the system bar.
            Spacer(modifier = Modifier.statusBarsPadding())

            // This is false while either text UI is open. For example, opening the picker sets
            // showCoverSubtitlePicker, the value turns false and the top bar animates away.
            val showCoverControls =
                !state.showCoverTextInput && !state.showCoverSubtitlePicker

            // Both directions last 250 ms. An offset of -it uses the bar's own full height, so it
            // slides completely above its slot while fading. Once the exit finishes,
            // AnimatedVisibility drops the bar from layout and the weighted preview grows into the
            // freed height.
            AnimatedVisibility(
                visible = showCoverControls,
                enter = slideInVertically(animationSpec = tween(250), initialOffsetY = { -it }) +
                    fadeIn(animationSpec = tween(250)),
                exit = slideOutVertically(animationSpec = tween(250), targetOffsetY = { -it }) +
                    fadeOut(animationSpec = tween(250))
            ) {
                // onCoverSaved is handed to confirmCover rather than called here, so the caller
                // learns of a saved cover only through the view model. The context captured above
                // is passed along with it.
                CoverTopBar(
                    coverMode = state.coverMode,
                    onSelectMode = viewModel::selectMode,
                    onBack = onClose,
                    onConfirm = { viewModel.confirmCover(context, onCoverSaved) }
                )
            }

            // ── Preview area ──────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Video mode gives the preview the whole view model, while photo mode gets only
                // the selected photo and the caller's click callback. Both previews use the same
                // aspectRatio as the overlay below, so text positions line up with either preview.
                when (state.coverMode) {
                    CoverMode.VIDEO -> VideoPreviewArea(model = viewModel, previewAspectRatio = aspectRatio)
                    CoverMode.PHOTO -> PhotoPreviewArea(
                        albumPhoto = state.albumPhoto,
                        aspectRatio = aspectRatio,
                        onPreviewClick = onPreviewClick
                    )
                }

                // Draggable text overlay sits on top of whichever preview is showing
                state.coverTextOverlay?.let { overlay ->
                    if (state.coverMode == CoverMode.VIDEO || state.albumPhoto != null) {
                        // The overlay is drawn only when there is something underneath it. That is
                        // always the case in video mode, but in photo mode only once albumPhoto is
                        // set. Tapping the text calls startAddCoverText, the same entry point as
                        // the toolbar's text button.
                        CoverTextOverlayBox(
                            overlay = overlay,
                            previewAspectRatio = aspectRatio,
                            onPositionChanged = viewModel::updateCoverTextPosition,
                            onTapText = viewModel::startAddCoverText
                        )
                    }
                }
            }

            // ── Bottom toolbar ────────────────────────────────────────────────
            CoverBottomToolbar(
                state = state,
                clips = viewModel.clips,
                timelineDurationSec = viewModel.timelineDurationSec,
                onSeekRequest = viewModel::seekTo,
                onCameraClick = onPreviewClick,
                onSetCoverClick = onPreviewClick,
                onTextClick = viewModel::startAddCoverText
            )
        }

        // ── Capture progress overlay ──────────────────────────────────────────
        if (state.isCapturing) {
            // A 45% black scrim fills the whole root Box above the column, dimming the editor
            // while state.isCapturing is true. It sits under the dialog and panel, which are
            // declared after it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }

        // The dialog is aligned to the bottom start of the root Box, and imePadding lifts it above
        // the on-screen keyboard. Its initial text comes from state, so reopening it for an
        // existing overlay starts from that overlay's text.
        if (state.showCoverTextInput) {
            SubtitleInputDialog(
                initialText = state.coverTextInputInitial,
                onDismiss = viewModel::dismissCoverTextInput,
                onConfirm = viewModel::confirmCoverTextInput,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .imePadding()
            )
            }

        // ── Text-edit panel – only bottom sheet ──────────────────────────────
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // overlay is null until cover text exists. Each panel argument below then falls back
            // to a fixed default: not bold, italic or shadowed, centered, alpha 1f and border
            // width 1.5f. This lets the panel render before any text has been added.
            val overlay = state.coverTextOverlay
            // The panel is always composed, and show controls whether it appears. Effects are
            // translated both ways between CoverTextEffect and panel items by id. None maps to id
            // 0 with the title "None", ColorBlock passes its argb as the item background, and
            // image effects carry only id and title. A tab with id 3, for instance, is looked up
            // in LocalCoverTextEffects and that entry is sent to onCoverTextEffectSelected. Id 0
            // skips the search and selects None. Both close callbacks route to
            // dismissCoverSubtitlePicker.
            SubtitlePickerPanel(
                show = state.showCoverSubtitlePicker,
                isEditingSticker = false,
                isEditingText = true,
                showIsBold = overlay?.isBold ?: false,
                showIsItalic = overlay?.isItalic ?: false,
                showIsShadow = overlay?.isShadow ?: false,
                isShowAlignText = overlay?.textAlign ?: EditTextAlignmentType.CENTER,
                alphaText = overlay?.alpha ?: 1f,
                borderWidthText = overlay?.borderWidth ?: 1.5f,
                effectList = LocalCoverTextEffects.map { effect ->
                    when (effect) {
                        is CoverTextEffect.None -> TextEffectItem(id = 0, title = "None")
                        is CoverTextEffect.ColorBlock ->
                            TextEffectItem(id = effect.id, title = effect.title, bgArgb = effect.argb)
                        is CoverTextEffect.LocalCoverImage ->
                            TextEffectItem(id = effect.id, title = effect.title)
                    }
                },
                effectId = when (val e = overlay?.coverEffect ?: CoverTextEffect.None) {
                    is CoverTextEffect.None -> 0
                    is CoverTextEffect.ColorBlock -> e.id
                    is CoverTextEffect.LocalCoverImage -> e.id
                },
                fontList = LocalFontItems,
                fontId = overlay?.fontId,
                onClickTypeKeyboard = viewModel::onCoverTextKeyboardClick,
                onChangeBold = viewModel::onCoverTextBoldToggle,
                onChangeItalic = viewModel::onCoverTextItalicToggle,
                onChangeShadown = viewModel::onCoverTextShadowToggle,
                onChangeAlignText = viewModel::onCoverTextAlignChanged,
                onChangeAlphaText = viewModel::onCoverTextAlphaChanged,
                onChangeBorderText = viewModel::onCoverTextBorderChanged,
                onChangeTextColorText = viewModel::onCoverTextColorSelected,
                textColorList = PlayerColors,
                onChangeBorderColorText = { item ->
                    viewModel.onCoverTextBorderColorSelected(item)
                },
                clickFont = { item -> viewModel.onCoverTextFontSelected(item) },
                clickTextEffectTab = { item ->
                    val effect = if (item.id != 0) LocalCoverTextEffects.find {
                        // None entries never match here, so an id missing from
                        // LocalCoverTextEffects falls back to CoverTextEffect.None, the same as id
                        // 0.
                        when (it) {
                            is CoverTextEffect.None -> false
                            is CoverTextEffect.ColorBlock -> it.id == item.id
                            is CoverTextEffect.LocalCoverImage -> it.id == item.id
                        }
                    } ?: CoverTextEffect.None else CoverTextEffect.None
                    viewModel.onCoverTextEffectSelected(effect)
                },
                closeShowTextColorAnimation = viewModel::dismissCoverSubtitlePicker,
                clickDismissSetting = viewModel::dismissCoverSubtitlePicker
            )
            // This trailing Spacer takes the navigation bar inset, so the bottom-aligned panel
            // ends above the system navigation bar instead of under it.
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFF1A1A2E)
@Composable
private fun PreviewCoverScreenVideo() {
    FilmixTheme {

    }
}

@Preview(showBackground = true, backgroundColor = 0xFF1A1A2E)
@Composable
private fun PreviewCoverScreenPhoto() {
    FilmixTheme{

    }
}
