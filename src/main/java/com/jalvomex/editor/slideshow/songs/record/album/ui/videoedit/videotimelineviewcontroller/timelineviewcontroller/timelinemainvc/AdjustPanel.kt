/*
 * Shows a bottom panel for editing one picture adjustment chosen from eight types, holding no
 * selection state of its own. The caller passes the current type, value and apply-to-all flag, and
 * gets every change back through callbacks. A centred, snapping row of icons chooses the type, and
 * two effects keep that row and adjustType in step. The float value is scaled by 100 to an integer
 * for the ruler slider and divided back on change. The header shows an optional
 * current-clip/all-clips toggle and a confirm button.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.RulerSlider
import kotlinx.coroutines.launch

/**
 * Shared by the panel, its header, the icon circles and the ruler, so they all read as one
 * surface.
 */
private val AdjustPanelBgColor = Color(0xFF282727)


@Composable
fun AdjustPanel(
    adjustType: AdjustType,
    value: Float,
    adjustValues: Map<AdjustType, Float>,
    applyToAll: Boolean,
    showToggles: Boolean = true,
    onTypeSelect: (AdjustType) -> Unit,
    onValueChange: (Float) -> Unit,
    onApplyToggle: (Boolean) -> Unit,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    data class AdjustItem(val type: AdjustType, val iconRes: Int, val labelRes: Int)

    // The list order sets the LazyRow indices, which selectedIndex, the snap effect and the scroll
    // effect all use to map between positions and types.
    val adjustItems = listOf(
        AdjustItem(AdjustType.BRIGHTNESS, R.drawable.adjust_ic_brightness, R.string.brightness),
        AdjustItem(AdjustType.CONTRAST, R.drawable.adjust_ic_contrast, R.string.contrast),
        AdjustItem(AdjustType.SATURATION, R.drawable.adjust_ic_saturation, R.string.saturation),
        AdjustItem(AdjustType.SHARPNESS, R.drawable.adjust_ic_sharpness, R.string.sharpness),
        AdjustItem(AdjustType.TEMPERATURE, R.drawable.adjust_ic_temperature, R.string.temperature),
        AdjustItem(AdjustType.HUE, R.drawable.adjust_ic_tone, R.string.tone),
        AdjustItem(AdjustType.HIGHLIGHT, R.drawable.adjust_ic_highlight, R.string.highlights),
        AdjustItem(AdjustType.VIGNETTE, R.drawable.adjust_ic_faint, R.string.vignette)
    )

    // Truncates toward zero, so 0.6 gives 60 and 0.257 gives 25; the ruler's callback divides by
    // 100f, so 60 comes back as 0.6.
    val intValue = (value * 100).toInt()
    // A type missing from the list gives -1, which is raised to 0, so the label then falls back to
    // the first item.
    val selectedIndex = adjustItems.indexOfFirst { it.type == adjustType }.coerceAtLeast(0)
    val itemName = stringResource(adjustItems[selectedIndex].labelRes)

    // Starting with selectedIndex as the first visible item places the selected icon right after
    // the start padding, which is the centre of the row.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState(selectedIndex)
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val itemWidth = 42.dp
    val itemPadding = 17.dp
    // Lets the first and last icons reach the centre; for example, a 360dp screen gives (360 - 42)
    // / 2 = 159dp on each side.
    val horizontalPadding = (screenWidth - itemWidth) / 2
    val density = androidx.compose.ui.platform.LocalDensity.current
    // The distance in pixels at which scaling is measured; for example, 360dp at density 3 gives
    // 1080px / 2 = 540px.
    val maxDistance = with(density) { screenWidth.toPx() } / 2f

    // The effect below restarts each time scrolling starts or stops, and also on first
    // composition; it acts only once scrolling has stopped.
    val isDragging = listState.isScrollInProgress
    androidx.compose.runtime.LaunchedEffect(isDragging) {
        if (!listState.isScrollInProgress) {
            // The viewport centre, in the same pixel coordinates as each visible item's offset.
            val centerOffset = listState.layoutInfo.viewportStartOffset + listState.layoutInfo.viewportSize.width / 2
            // Picks the visible item whose midpoint lies closest to the centre; on a tie,
            // minByOrNull keeps the earlier one.
            val closest = listState.layoutInfo.visibleItemsInfo.minByOrNull {
                kotlin.math.abs(it.offset + it.size / 2 - centerOffset)
            }
            // Null only when no item is visible, in which case nothing is reported.
            if (closest != null) {
                val newIndex = closest.index
                // Reports only a real change; the caller's new adjustType then starts the effect
                // below, which animates that item to the exact centre.
                if (newIndex != selectedIndex) {
                    onTypeSelect(adjustItems[newIndex].type)
                }
            }
        }
    }

    // Brings the row to the selected type after a tap or an outside change, but never while the
    // user is still scrolling, so it doesn't fight the drag.
    androidx.compose.runtime.LaunchedEffect(adjustType) {
        val newIndex = adjustItems.indexOfFirst { it.type == adjustType }
        if (newIndex >= 0 && !listState.isScrollInProgress) {
            // Launched in the remembered scope rather than the effect's own, so a later restart of
            // this effect doesn't cancel the animation; when the animation ends, the snap effect
            // finds the same index and reports nothing.
            coroutineScope.launch { listState.animateScrollToItem(newIndex) }
        }
    }


    // Stacks the header, icon row, label and ruler from top to bottom; the empty click handler has
    // no ripple.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AdjustPanelBgColor)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // intentionally empty: consumes clicks on the panel
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The toggles are centred in this box and the confirm button is pinned to its end, so the
        // two overlap in one 48dp strip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(AdjustPanelBgColor),
            contentAlignment = Alignment.TopStart
        ) {
            // When hidden, only the toggle row goes away; the confirm button stays.
            if (showToggles) {
                Row(
                    modifier = Modifier
                        .align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.apply_to),
                        color = Color.White.copy(alpha = 0.3f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                    val btnHeight = 21.dp
                    // The two pills use opposite conditions on applyToAll, so exactly one is
                    // highlighted and bold at any time.
                    val currentBg = if (!applyToAll) Color(0xFFD8D8D8).copy(alpha = 0.1f) else Color.Transparent
                    Box(
                        modifier = Modifier
                            .height(btnHeight)
                            .clip(RoundedCornerShape(10.dp))
                            .background(currentBg)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onApplyToggle(false) }
                            .padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.current_clip),
                            color = if (!applyToAll) Color.White else Color.White.copy(alpha = 0.3f),
                            fontSize = 10.sp,
                            fontWeight = if (!applyToAll) FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            lineHeight = 10.sp
                        )
                    }
                    val allBg = if (applyToAll) Color(0xFFD8D8D8).copy(alpha = 0.1f) else Color.Transparent
                    Box(
                        modifier = Modifier
                            .height(btnHeight)
                            .clip(RoundedCornerShape(10.dp))
                            .background(allBg)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onApplyToggle(true) }
                            .padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.all_clips),
                            color = if (applyToAll) Color.White else Color.White.copy(alpha = 0.3f),
                            fontSize = 10.sp,
                            fontWeight = if (applyToAll) FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            lineHeight = 10.sp
                        )
                    }
                }
            }
            
            // The panel's only exit control here, which hands off to onConfirm.
            IconButton(
                onClick = onConfirm,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp).size(36.dp)
            ) {
                Icon(
                    painter = androidx.compose.ui.res.painterResource(R.drawable.ic_edit_adjust_ok),
                    contentDescription = "确认",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )
            }
        }

        // horizontal icon list
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp),
            state = listState,
            contentPadding = PaddingValues(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(itemPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            items(adjustItems.size) { index ->
                val item = adjustItems[index]
                // Null while the item is not laid out; the midpoint then falls back to 0, far from
                // the centre, so the scale stays at 1.
                val itemInfo = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
                val centerOffset = listState.layoutInfo.viewportStartOffset + listState.layoutInfo.viewportSize.width / 2f
                // Reads layoutInfo during composition, so the items recompose as the row scrolls
                // and their scale follows the scroll position.
                val distance = kotlin.math.abs(centerOffset - ((itemInfo?.let { it.offset + it.size / 2f }) ?: 0f))
                // items close to the viewport centre are scaled up
                val baseDistance = 0.227f
                // Gives 1 + max(0, 0.227 - d / maxDistance). With maxDistance 540px, a centred
                // item (d = 0) gets 1.227 and d = 60px gets about 1.116. Any d of about 123px or
                // more gets 1.0, so a neighbour one step away (59dp, about 177px at density 3)
                // stays at normal size.
                val scaleValue = 1f + (baseDistance - (distance / maxDistance)).coerceAtLeast(0f)

                Box(
                    modifier = Modifier
                        .size(itemWidth)
                        .graphicsLayer {
                            // A graphics layer scales the drawing, not the layout, so the spacing
                            // stays fixed while the clip, background and border drawn after it
                            // grow with the icon.
                            scaleX = scaleValue
                            scaleY = scaleValue
                        }
                        .clip(CircleShape)
                        .background(AdjustPanelBgColor)
                        .border(1.dp, Color.White.copy(alpha = 0.6f), CircleShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onTypeSelect(item.type) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = androidx.compose.ui.res.painterResource(item.iconRes),
                        contentDescription = stringResource(item.labelRes),
                        modifier = Modifier.size(28.dp),
                        tint = Color.White
                    )
                }
            }
        }

        // adjustment name label below icon list
        Text(
            text = itemName,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 11.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // ruler slider
        RulerSlider(
            value = intValue,
            onValueChange = { newVal ->
                onValueChange(newVal / 100f)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top=8.dp,bottom = 16.dp),
            backgroundColor = AdjustPanelBgColor,
            showValueText = true
        )

    }
}

/**
 * A preview at brightness 0.6, which shows 60 on the ruler, with the current-clip pill highlighted
 * and the toggles shown by default.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true, backgroundColor = 0xFF1E1E27)
@Composable
private fun PreviewAdjustPanel() {
    // Wrapped in the app theme so the preview resolves the same theme values as the running app.
    com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme {
        AdjustPanel(
            adjustType = AdjustType.BRIGHTNESS,
            value = 0.6f,
            adjustValues = emptyMap(),
            applyToAll = false,
            onTypeSelect = {},
            onValueChange = {},
            onApplyToggle = {},
            onClose = {},
            onConfirm = {}
        )
    }
}
