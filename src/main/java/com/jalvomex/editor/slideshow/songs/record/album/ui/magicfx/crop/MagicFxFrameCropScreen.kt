/*
 * Lets the user crop two frames, a first and a last, to one shared aspect ratio, with its own zoom
 * and pan for each frame. The tab bar flips `isFirst`, which picks the bitmap and `CropController`
 * that `CropView` shows. Changing the ratio type re-runs an effect that sets the ratio on both
 * controllers and resets their scale and offset, using the view size of the controller on screen.
 * Confirm crops both bitmaps through `cropWithController`, and the hidden frame may borrow the
 * visible controller's layout if it was never laid out. A one-time tip is tracked in shared
 * preferences.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Preference file name and key that record whether the one-time crop tip has been shown.
 */
private const val PREFS_CROP_TIP = "magicfx_crop_tip_prefs"
private const val KEY_ALREADY_SHOW_TIP = "alreadyShowTipComeInFrameCropPage"

/**
 * `onConfirm` always gets the cropped bitmaps in the order (first, last), whichever tab is active
 * when confirm is tapped.
 */
@Composable
fun MagicFxFrameCropScreen(
    firstBitmap: Bitmap,
    lastBitmap: Bitmap,
    initialIsFirst: Boolean = true,
    comeInAlbum: Boolean = false,
    onBack: () -> Unit = {},
    onConfirm: (Bitmap, Bitmap) -> Unit = { _, _ -> },
) {
    // `context` is used for the tip's preferences and toast, and `density` turns the dp crop
    // padding into pixels inside the reset effect.
    val context = LocalContext.current
    val density = LocalDensity.current

    // Show the tip once when coming in from the album on the last frame
    LaunchedEffect(Unit) {
        if (comeInAlbum && !initialIsFirst) {
            val prefs = context.getSharedPreferences(PREFS_CROP_TIP, Context.MODE_PRIVATE)
            if (!prefs.getBoolean(KEY_ALREADY_SHOW_TIP, false)) {
                // The flag is written before the toast is shown, so the tip counts as shown even
                // if the toast never appears, and `apply` writes it asynchronously.
                prefs.edit().putBoolean(KEY_ALREADY_SHOW_TIP, true).apply()
                Toast.makeText(context, context.getString(R.string.hp563), Toast.LENGTH_LONG).show()
            }
        }
    }

    // This is seeded once from `initialIsFirst`. `remember` has no key, so later changes to that
    // parameter are ignored.
    var isFirst by remember { mutableStateOf(initialIsFirst) }

    // Each controller is remembered for the screen's lifetime, so each frame keeps its own zoom
    // and pan when the user switches tabs.
    val firstController = remember { CropController() }
    val lastController  = remember { CropController() }

    var frameType by remember { mutableStateOf(FrameCropType.ORIGINAL) }
    // Records which frame was active when ORIGINAL was last picked. It starts true even when the
    // screen opens on the last frame, so the first ORIGINAL ratio comes from `firstBitmap`.
    var ratioFromFirst by remember { mutableStateOf(true) }

    val currentBitmap = if (isFirst) firstBitmap else lastBitmap
    val controller = if (isFirst) firstController else lastController

    // ORIGINAL uses the aspect ratio of the frame it was picked on
    val effectiveRatio = if (frameType == FrameCropType.ORIGINAL) {
        val src = if (ratioFromFirst) firstBitmap else lastBitmap
        // For example, a 600x800 source gives 600 / 800 = 0.75.
        src.width.toFloat() / src.height.toFloat()
    } else {
        frameType.ratioValue
    }

    // Re-init scale and offset of both controllers when the crop type changes
    LaunchedEffect(frameType, ratioFromFirst) {
        val fControl = firstController
        val lControl = lastController
        fControl.currentAspectRatio = effectiveRatio
        lControl.currentAspectRatio = effectiveRatio

        // Only the active controller's view size is read, and it sizes both frames, because the
        // hidden one may not have been laid out.
        val size = controller.viewSize.value
        if (size != IntSize.Zero) {
            val vW = size.width.toFloat()
            val vH = size.height.toFloat()
            // Leaves 24dp on each side, so at density 2 this is 96 px in total.
            val paddingPx = with(density) {
                24.dp.toPx() * 2
            }
            val availW = vW - paddingPx
            val availH = vH - paddingPx
            val viewAspect = availW / availH
            // A ratio wider than the free area fills its width, otherwise its height. Example: a
            // 1080x1920 view minus 96 px gives 984x1824, whose aspect is about 0.539. Ratio 1 is
            // larger, so the crop is 984x984. Ratio 0.5625 gives 984x1749.
            val cropW = if (effectiveRatio >= viewAspect) availW else availH * effectiveRatio
            val cropH = if (effectiveRatio >= viewAspect) availW / effectiveRatio else availH

            // The bitmap is first fitted to the whole view with min(vW/w, vH/h). The returned
            // factor is the larger one that makes the fitted image cover the crop box on both
            // axes. Example: a 600x800 bitmap in 1080x1920 fits at 1.8, giving 1080x1440. A
            // 984x984 box needs max(0.911, 0.683) = 0.911.
            fun initScale(bmp: Bitmap) =
                maxOf(
                    cropW / (bmp.width  * minOf(vW / bmp.width, vH / bmp.height)),
                    cropH / (bmp.height * minOf(vW / bmp.width, vH / bmp.height)),
                )

            fControl.scale.value  = initScale(firstBitmap)
            // Both offsets are zeroed along with the scale, so each frame starts centred again
            // after the ratio changes.
            fControl.offset.value = Offset.Zero
            lControl.scale.value  = initScale(lastBitmap)
            lControl.offset.value = Offset.Zero
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Column(Modifier.fillMaxSize()) {

            FrameCropNavBar(
                isFirst    = isFirst,
                onBack     = onBack,
                onTabSelect = { isFirst = it },
            )

            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clipToBounds(),
                contentAlignment = Alignment.Center,
            ) {
                // `key` discards `CropView`'s remembered state whenever the tab changes, so
                // nothing carries over from one bitmap to the other.
                key(isFirst) {
                    CropView(
                        currentBitmap,
                        effectiveRatio,
                        controller,
                        0,
                        {},
                        Modifier.fillMaxSize(),
                    )
                }
            }

            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(Color(0xFF1E1E23))
                    .navigationBarsPadding()
                    .padding(top = 16.dp, bottom = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.hp785),
                    color = Color(0xFFB2B2B2).copy(alpha = 0.8f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                )
                Spacer(Modifier.height(12.dp))

                // Picking ORIGINAL records the active tab as the ratio source. Picking it again on
                // the other tab flips `ratioFromFirst` and re-triggers the reset, even though
                // `frameType` is unchanged.
                FrameCropRatioSelector(
                    frameType      = frameType,
                    isFirst        = isFirst,
                    ratioFromFirst = ratioFromFirst,
                    onTypeSelected = { type ->
                        if (type == FrameCropType.ORIGINAL) ratioFromFirst = isFirst
                        frameType = type
                    },
                    modifier       = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                )

                Spacer(Modifier.height(20.dp))

                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 35.dp)
                        .height(52.dp)
                        .clip(RoundedCornerShape(26.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color(0xFF00D4FF), Color(0xFF7A28F4))
                            )
                        )
                        .clickable {
                            // The other frame passes the visible controller as a fallback. That
                            // fallback is used only if the other frame's own view size or crop box
                            // is still zero.
                            val currentCropped = cropWithController(currentBitmap, controller)
                            val otherBitmap    = if (isFirst) lastBitmap else firstBitmap
                            val otherController = if (isFirst) lastController else firstController
                            val otherCropped   = cropWithController(otherBitmap, otherController, controller)
                            onConfirm(
                                if (isFirst) currentCropped else otherCropped,
                                if (isFirst) otherCropped   else currentCropped,
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.confirm),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

// Falls back to another controller's view size and crop box when this one has not been laid out yet
private fun cropWithController(
    source: Bitmap,
    controller: CropController,
    fallbackController: CropController? = null,
): Bitmap {
    // The elvis applies only in the else branch. If this controller has no size and there is no
    // fallback, the source is returned uncropped.
    val size    = if (controller.viewSize.value != IntSize.Zero) controller.viewSize.value
                 else fallbackController?.viewSize?.value ?: return source
    val cropRect = if (controller.cropBoxRect.value != Rect.Zero) controller.cropBoxRect.value
                   else fallbackController?.cropBoxRect?.value ?: return source
    // This catches a fallback controller whose own size or crop box is also still zero.
    if (size == IntSize.Zero || cropRect == Rect.Zero) return source
    // Scale and offset always come from this controller, even when the view size and crop box were
    // borrowed.
    return cropBitmapFromState(source, controller.scale.value, controller.offset.value, size, cropRect)
}

// ─── Nav bar with tabs floated at center ──────────────────────────────────────

@Composable
private fun FrameCropNavBar(
    isFirst: Boolean,
    onBack: () -> Unit,
    onTabSelect: (Boolean) -> Unit,
) {
    // The tab selector is centred on the full bar width, so its position does not depend on the
    // back button's width.
    Box(Modifier.fillMaxWidth().statusBarsPadding().height(56.dp)) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            NavBarBackIcon()
        }
        FrameTabSelector(
            isFirst = isFirst,
            onTabSelect = onTabSelect,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

/**
 * This is internal and is also shown on its own by `PreviewFrameTabSelector`.
 */
@Composable
internal fun FrameTabSelector(
    isFirst: Boolean,
    onTabSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF171719)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each tab always reports a fixed value, so tapping the tab that is already selected sets
        // the same state and nothing changes.
        FrameTab(stringResource(R.string.hp557), isFirst) { onTabSelect(true) }
        FrameTab(stringResource(R.string.hp558), !isFirst) { onTabSelect(false) }
    }
}

@Composable
private fun FrameTab(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // The selected tab gets a white pill with black text, while the others have no background and
    // dimmed text.
    Box(
        Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .then(if (isSelected) Modifier.background(Color.White) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text  = text,
            color = if (isSelected) Color.Black else Color(0xFFECECEC).copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ─── Ratio selector ───────────────────────────────────────────────────────────

@Composable
private fun FrameCropRatioSelector(
    frameType: FrameCropType,
    isFirst: Boolean,
    ratioFromFirst: Boolean,
    onTypeSelected: (FrameCropType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lists every `FrameCropType` in declaration order, with no ratio filtering.
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(FrameCropType.values()) { type ->
            val isSelected = frameType == type
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (isSelected) Color(0xFF4E71FF) else Color(0xFF2F3039))
                    .clickable { onTypeSelected(type) }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = when (type) {
                        FrameCropType.ORIGINAL     -> stringResource(R.string.hp559)
                        FrameCropType.ONE_ONE      -> "1:1"
                        FrameCropType.NINE_SIXTEEN -> "9:16"
                        FrameCropType.SIXTEEN_NINE -> "16:9"
                    },
                    color = Color(0xFFE5E9F4),
                    fontSize = 13.sp,
                    maxLines = 1,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

// ─── Previews ─────────────────────────────────────────────────────────────────

private fun previewFrameBitmap(
    width: Int = 600,
    height: Int = 800,
    color: Int = android.graphics.Color.argb(255, 80, 100, 140),
): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
    // Fills the whole bitmap with one solid colour, so the preview needs no image assets.
    eraseColor(color)
}

/**
 * MagicFX Frame Crop host — full-screen preview (needs two bitmaps).
 */
@Preview
@Composable
fun PreviewMagicFxFrameCropScreen() {
    // Relies on the defaults: `initialIsFirst` is true and `comeInAlbum` is false, so the tip
    // effect does nothing here.
    FilmixTheme {
        MagicFxFrameCropScreen(
            firstBitmap = previewFrameBitmap(color = android.graphics.Color.argb(255, 80, 100, 140)),
            lastBitmap = previewFrameBitmap(color = android.graphics.Color.argb(255, 140, 90, 70)),
        )
    }
}

@Preview
@Composable
fun PreviewFrameTabSelector() {
    FilmixTheme {
        FrameTabSelector(isFirst = true, onTabSelect = {})
    }
}

@Composable
internal fun NavBarBackIcon() {
    // Tinted white to stand out against the screen's black background.
    Icon(painterResource(R.drawable.btn_nav_back), "Back", tint = Color.White)
}
