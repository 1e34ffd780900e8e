package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AiDisclaimersCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

@Composable
fun MagicFxUploadContent(activity: MagicFxUploadActivity) {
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
        // Shown only while a pick waits for the disclaimer, and pendingPickAction holds that pick.
        if(showDisclaimersDialog) {
            AiDisclaimersCard(
                // Run the pick action that was waiting for the disclaimer to be accepted
                onConfirm = remember(this) { { showDisclaimersDialog = false
                    pendingPickAction?.invoke()
                    // Cleared after running so a later confirm cannot repeat the same pick.
                    pendingPickAction = null
                } },
                onDismiss = remember(this) {{ showDisclaimersDialog = false
                    // Dismissing drops the waiting pick without running it.
                    pendingPickAction = null}}
            )
        }
    }
}
