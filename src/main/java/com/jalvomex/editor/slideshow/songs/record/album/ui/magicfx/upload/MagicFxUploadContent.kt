/*
 * Builds the upload screen for an activity and wires each screen callback to an activity action.
 * These actions are closing, launching export with the chosen model, and picking or cropping
 * images by slot type or element index. The disclaimer card is drawn over the screen only while
 * the caller's flag is set, and its confirm and dismiss go straight back to the caller's lambdas.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AiDisclaimersCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

@Composable
fun MagicFxUploadContent(
    activity: MagicFxUploadActivity,
    viewModel: MagicFxUploadViewModel,
    showDisclaimersDialog: Boolean,
    onDisclaimersDismiss: () -> Unit,
    onDisclaimersAgree: () -> Unit,
) {
    // with(activity) lets the lambdas call activity members directly. remember(this) keeps each
    // lambda the same object across recompositions while the activity is unchanged, so the screen
    // is not handed new callbacks on every recomposition.
    with(activity) {
        MagicFxUploadScreen(
            viewModel = viewModel,
            onBack = remember(this) { { finish() } },
            onExport = remember(this) { { model: MagicFxItemModel ->
                exportLauncher.launch(MagicFxExportActivity.newIntent(this, model))
            } },
            onPickImage = remember(this) { { type: UploadItemType -> pickImage(type) } },
            onPickFrameImages = remember(this) { { slot: UploadItemType ->
                pickFrameImages(slot)
            } },
            onPickElementImage = remember(this) { { index: Int -> pickElementImage(index) } },
            onCropFrameImage = remember(this) { { type: UploadItemType -> cropFrameImage(type) } },
            onCropSingleImage = remember(this) { { index: Int -> cropSingleImage(index) } }
        )
        // Shown only while a pick waits for the disclaimer; agreeing runs the waiting pick and
        // dismissing drops it.
        if (showDisclaimersDialog) {
            AiDisclaimersCard(onConfirm = onDisclaimersAgree, onDismiss = onDisclaimersDismiss)
        }
    }
}
