/*
 * Renders the MagicFx upload page from the view model's uiState and forwards every tap either to
 * the view model or to the host's pick and crop callbacks. The template's functionType chooses the
 * slot row: two slots for fusion and for first/last frame, three for elements, and one otherwise.
 * The prompt field and the ratio chips appear only for frame, element and image-to-video. The
 * overlays (course card, face chooser, points alert and concurrency alert) stack over the page in
 * the order they are drawn. Each is shown by a flag in the state and closed through the view
 * model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.MagicFxCourseCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemBox
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.NavBarBackIcon
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.RatioType

/**
 * The MagicFx upload page: the photo slots of the template's function, the prompt and ratio where
 * the function takes them, and the start button with its points cost.
 */
@Composable
fun MagicFxUploadScreen(
    viewModel: MagicFxUploadViewModel,
    onBack: () -> Unit,
    onExport: (MagicFxItemModel) -> Unit,
    onPickImage: (UploadItemType) -> Unit,
    onPickFrameImages: (UploadItemType) -> Unit,
    onPickElementImage: (Int) -> Unit,
    onCropFrameImage: (UploadItemType) -> Unit,
    onCropSingleImage: (Int) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val type = viewModel.functionType
    // Keyed on the view model, so toast collection runs while this screen is composed and restarts
    // for a new view model instance.
    LaunchedEffect(viewModel) {
        viewModel.toastEvent.collect { Toast.makeText(context, context.getString(it), Toast.LENGTH_SHORT).show() }
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The whole column scrolls, so the start button stays reachable on short screens while the
        // prompt field is open.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().verticalScroll(rememberScrollState())) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { NavBarBackIcon() }
                Text(viewModel.model.modelName, color = Color.White, fontSize = 17.sp)
            }
            // Shared slot look with a width-to-height ratio of 0.75, i.e. 3:4 portrait; UploadSlot
            // adds weight 1, so slots split the row evenly into two halves or three thirds.
            val slot = Modifier.padding(8.dp).aspectRatio(0.75f)
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                when (type) {
                    AiFunctionType.FUSION -> {
                        // Fusion slots use plain onPickImage; TWO_LEFT and TWO_RIGHT tell the view
                        // model which side the bitmap fills.
                        UploadSlot(state.leftImage, UploadItemType.TWO_LEFT, type, slot.photo(1)) { onPickImage(UploadItemType.TWO_LEFT) }
                        UploadSlot(state.rightImage, UploadItemType.TWO_RIGHT, type, slot.photo(2)) { onPickImage(UploadItemType.TWO_RIGHT) }
                    }
                    AiFunctionType.FRAME -> {
                        // Frame slots fall back to the template's sample URLs and always pass
                        // onCrop, so the crop button shows whenever a bitmap or a sample is
                        // present.
                        UploadSlot(state.frameFirstImage, UploadItemType.TWO_LEFT, type, slot.photo(1), state.frameFirstSampleUrl,
                            onCrop = { onCropFrameImage(UploadItemType.TWO_LEFT) }) { onPickFrameImages(UploadItemType.TWO_LEFT) }
                        UploadSlot(state.frameLastImage, UploadItemType.TWO_RIGHT, type, slot.photo(2), state.frameLastSampleUrl,
                            onCrop = { onCropFrameImage(UploadItemType.TWO_RIGHT) }) { onPickFrameImages(UploadItemType.TWO_RIGHT) }
                    }
                    // Index i is passed straight to pick, crop and delete, so the view model's
                    // element lists must have their entries at 0..2.
                    AiFunctionType.ELEMENT -> for (i in 0 until 3) {
                        // Crop is offered only when an uncropped original exists for the slot, so
                        // a slot that shows only a sample URL cannot be cropped.
                        UploadSlot(
                            state.elementImages[i], UploadItemType.ONE, type, slot.photo(i + 1), state.elementSampleUrls[i],
                            onCrop = if (state.elementOriginalImages[i] != null) ({ onCropSingleImage(i) }) else null,
                            onDelete = { viewModel.removeElementImage(i) },
                        ) { onPickElementImage(i) }
                    }
                    AiFunctionType.IMAGE_TO_VIDEO ->
                        UploadSlot(state.imageToVideoImage, UploadItemType.ONE, type, slot.photo(1)) { onPickImage(UploadItemType.ONE) }
                    else -> UploadSlot(state.singleImage, UploadItemType.ONE, type, slot.photo(1)) { onPickImage(UploadItemType.ONE) }
                }
            }
            // Shown while face detection runs for face swap; the view model also keeps start
            // disabled during that time.
            if (state.isDetectingFace) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            if (type == AiFunctionType.FRAME || type == AiFunctionType.ELEMENT || type == AiFunctionType.IMAGE_TO_VIDEO) {
                // Picks the prompt field that matches the function; onPromptChange routes by the
                // same function, so the two branches must stay in step.
                val prompt = when (type) {
                    AiFunctionType.FRAME -> state.framePrompt
                    AiFunctionType.ELEMENT -> state.elementPrompt
                    else -> state.imageToVideoPrompt
                }
                TextField(
                    value = prompt,
                    onValueChange = viewModel::onPromptChange,
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    placeholder = { Text("Prompt") },
                )
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per RatioType entry; the selected chip inverts to a white
                    // background with black text.
                    RatioType.entries.forEach { ratio ->
                        val selected = ratio == state.selectedRatio
                        Text(
                            ratio.displayText,
                            color = if (selected) Color.Black else Color.White,
                            modifier = Modifier.clip(RoundedCornerShape(12.dp))
                                .background(if (selected) Color.White else Color(0xFF2F3039))
                                .clickable { viewModel.selectRatio(ratio) }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        )
                    }
                }
            }
            // An empty price hides the cost, e.g. a requiredPoints of "0" clears showPointsBadge
            // and the label reads just "Start"; onStartClick checks startBtnEnabled again itself.
            StartButton(
                enabled = state.startBtnEnabled,
                price = if (state.showPointsBadge) state.requiredPoints else "",
                onClick = { viewModel.onStartClick(onExport) },
                modifier = Modifier.padding(horizontal = 34.dp, vertical = 28.dp),
            )
        }
        state.showCourseType?.let { MagicFxCourseCard(courseType = it, onDismiss = viewModel::dismissCourse) }
        if (state.showFaceChooseSheet) {
            // Confirm and dismiss both only close the sheet. The choice is already stored by
            // onSelectFace, so closing keeps the last selected face, which is 0 by default.
            FaceChooseBottomSheet(
                bitmap = state.faceChooseFullImage,
                faceCroppedBitmaps = state.faceChooseCroppedBitmaps,
                selectedIndex = state.selectedFaceIndex,
                onSelectFace = viewModel::onSelectFace,
                onConfirm = viewModel::dismissFaceChooseSheet,
                onDismiss = viewModel::dismissFaceChooseSheet,
            )
        }
        if (state.showPointsTypeInvalidAlert) {
            // Retry closes the alert, reloads the points configs and then recomputes the cost.
            AlertDialog(
                onDismissRequest = viewModel::dismissPointsTypeInvalidAlert,
                confirmButton = { TextButton(onClick = viewModel::retryLoadPointsConfigs) { Text("Retry") } },
                dismissButton = { TextButton(onClick = viewModel::dismissPointsTypeInvalidAlert) { Text("Cancel") } },
                text = { Text("Points configuration unavailable") },
            )
        }
        // The text shows the limit that was stored when the cap was hit.
        if (state.showConcurrentLimitAlert) {
            AlertDialog(
                onDismissRequest = viewModel::dismissConcurrentLimitAlert,
                confirmButton = { TextButton(onClick = viewModel::dismissConcurrentLimitAlert) { Text("OK") } },
                text = { Text("At most ${state.concurrentLimitMaxCount} generations can run at once") },
            )
        }
    }
}

/** Names a photo slot for accessibility ("Photo 1" …). */
private fun Modifier.photo(n: Int) = semantics { contentDescription = "Photo $n" }

/**
 * Adapts one slot to UploadItemBox. The crop button shows only when onCrop is given and there is
 * something to crop, either a bitmap or a non-empty imageUrl; a null onCrop becomes a no-op.
 */
@Composable
private fun RowScope.UploadSlot(
    bitmap: android.graphics.Bitmap?,
    itemType: UploadItemType,
    functionType: AiFunctionType,
    modifier: Modifier,
    imageUrl: String = "",
    onCrop: (() -> Unit)? = null,
    onDelete: () -> Unit = {},
    onClick: () -> Unit,
) {
    UploadItemBox(
        bitmap = bitmap,
        uploadItemType = itemType,
        functionType = functionType,
        showCrop = onCrop != null && (bitmap != null || imageUrl.isNotEmpty()),
        modifier = modifier.weight(1f),
        imageUrl = imageUrl,
        onClick = onClick,
        onDelete = onDelete,
        onCrop = onCrop ?: {},
    )
}

/** The generate button; [price] is the points cost, hidden when empty. */
@Composable
fun StartButton(enabled: Boolean, price: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The disabled state both greys the pill and turns off its click.
    Box(
        modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(26.dp))
            .background(if (enabled) Color(0xFF7A28F4) else Color(0xFF2F3039))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // e.g. a price of "5" reads "Start · 5".
        Text(if (price.isEmpty()) "Start" else "Start · $price", color = Color.White, fontSize = 18.sp)
    }
}
