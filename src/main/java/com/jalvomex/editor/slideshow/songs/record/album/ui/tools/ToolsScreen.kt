/*
 * Renders the tools tab as a scrolling column of tool cards with a fixed title bar holding the
 * task and points buttons over it. ToolsScreen collects three StateFlows from ToolsViewModel: the
 * card list, a claimable-task flag and the task state. It places the first LARGE card at full
 * width, then MEDIUM cards two per row. A card tap plays a keyboard-tap haptic and passes the
 * card's action type and the context to the view model. The task button passes only the context.
 * ToolCard draws a cropped background image under a title, an optional subtitle and a try button
 * that shares the card's click handler, and it shrinks slightly while pressed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.TaskButton
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsButton
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsTaskState
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.HomeBgColor

/**
 * These are the card text colours and the try-button fill. The 0x60 alpha makes the button a
 * see-through black over the card image.
 */
private val CardTitleColor = Color(0xFFFFFFFF)
private val CardSubtitleColor = Color(0xFFECECEC)
private val TryButtonBgColor = Color(0x60000000)

@Composable
fun ToolsScreen(
    modifier: Modifier = Modifier,
    model: ToolsViewModel = viewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new card list, claim
    // flag or task state.
    val toolCards by model.toolCards.collectAsState()
    val hasClaimableTask by model.hasClaimableTask.collectAsState()
    val taskState by model.taskState.collectAsState()
    // The context and view are read here, during composition, because the click lambdas run later,
    // outside composition, where composition locals cannot be read.
    val context = LocalContext.current
    val view = LocalView.current

    // Box draws its children in declaration order, so the nav bar, declared after the Column, sits
    // on top of the scrolled cards. The bar's own HomeBgColor background hides the cards as they
    // scroll under it.
    Box(modifier = modifier.fillMaxSize().background(HomeBgColor)) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
        ) {
            // These three spacers reserve room for the overlaid bar: the status-bar inset plus
            // 56dp, the bar's height. The extra 19dp is the gap below the bar. Without them the
            // first card would start under the bar.
            Spacer(modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars))
            Spacer(modifier = Modifier.height(56.dp))
            Spacer(modifier = Modifier.height(19.dp))

            // LARGE card
            val largeCard = toolCards.firstOrNull { it.size == ToolCardSize.LARGE }
            // Only the first LARGE card in the list is shown. Any other LARGE cards are ignored.
            // If there is none, nothing is drawn here, but the 12dp spacer below still appears.
            largeCard?.let { card ->
                ToolCard(
                    model = card,
                    onClick = {
                        triggerHapticFeedback(view); model.onToolCardClick(context, card.actionType)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // MEDIUM cards, first row
            val mediumCards = toolCards.filter { it.size == ToolCardSize.MEDIUM }
            // The first row needs at least two MEDIUM cards, so a lone MEDIUM card is not shown.
            // For example, with three MEDIUM cards, cards 0 and 1 fill this row and card 2 is
            // dropped, because the second row needs four. Cards past index 3 are never shown.
            if (mediumCards.size >= 2) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) on both cards splits the row width equally after the 12dp gap, so
                    // paired cards always have the same width.
                    ToolCard(
                        model = mediumCards[0],
                        onClick = {
                            triggerHapticFeedback(view); model.onToolCardClick(context, mediumCards[0].actionType)
                        },
                        modifier = Modifier.weight(1f),
                    )
                    ToolCard(
                        model = mediumCards[1],
                        onClick = {
                            triggerHapticFeedback(view); model.onToolCardClick(context, mediumCards[1].actionType)
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // This spacer is always added, so a 12dp gap remains even when the second row is
            // absent.
            Spacer(modifier = Modifier.height(12.dp))

            // MEDIUM cards, second row
            if (mediumCards.size >= 4) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ToolCard(
                        model = mediumCards[2],
                        onClick = {
                            triggerHapticFeedback(view); model.onToolCardClick(context, mediumCards[2].actionType)
                        },
                        modifier = Modifier.weight(1f),
                    )
                    ToolCard(
                        model = mediumCards[3],
                        onClick = {
                            triggerHapticFeedback(view); model.onToolCardClick(context, mediumCards[3].actionType)
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // This is bottom padding so the last row does not touch the end of the scroll area.
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Floating top nav bar
        ToolsNavBar(
            modifier = Modifier.align(Alignment.TopCenter),
            state = taskState,
            hasClaimableTask = hasClaimableTask,
            onTaskClick = { model.onTaskClick(context) },
        )
    }
}

/**
 * This is the title bar overlaid on ToolsScreen. Its height must match the 56dp spacer reserved in
 * the scrolling column.
 */
@Composable
private fun ToolsNavBar(
    modifier: Modifier = Modifier,
    state: PointsTaskState = PointsTaskState.NORMAL,
    hasClaimableTask: Boolean = false,
    onTaskClick: () -> Unit = {},
) {
    // Modifier order matters here. The background comes before the inset padding, so it also fills
    // the status-bar area. height(56.dp) comes after the inset padding, so the total height is the
    // inset plus 56dp.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .background(HomeBgColor)
                .windowInsetsPadding(WindowInsets.statusBars)
                .height(56.dp)
                .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.hp464),
            style =
                TextStyle(
                    color = Color.White,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
        )
        // The weighted spacer takes the free width, which pushes the task and points buttons to
        // the end of the row.
        Spacer(modifier = Modifier.weight(1f))
        // Task button + Points button
        TaskButton(
            state = state,
            showBadge = hasClaimableTask,
            onClick = onTaskClick,
        )
        Spacer(modifier = Modifier.width(16.dp))
        // The points button always gets AppPurchaseMode.OTHER, and this bar passes it no click
        // handler.
        PointsButton(mode = AppPurchaseMode.OTHER)
    }
}

@Composable
fun ToolCard(
    model: ToolCardModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one interaction source across recompositions. The clickable below reports
    // presses to this same source, and collectIsPressedAsState reads them.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While a press is held, the scale animates to 0.95. On release it animates back to 1.
    val scale by animateFloatAsState(if (isPressed) 0.95f else 1f, label = "cardScale")

    // The scale is applied in graphicsLayer, so it changes only drawing, not layout, and
    // neighbouring cards do not shift. indication = null removes the ripple, leaving the shrink as
    // the only press feedback. The height comes from model.size.height, so each size has a fixed
    // card height.
    Box(
        modifier =
            modifier
                .height(model.size.height.dp)
                .clip(RoundedCornerShape(16.dp))
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }.clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
    ) {
        // Background image (bottom layer)
        Image(
            painter = painterResource(model.actionType.imageRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // Content (top layer)
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(start = 15.dp, top = 21.dp, end = 8.dp, bottom = 15.dp),
        ) {
            // The title is cut off after two lines, so a long translation cannot push the try
            // button out of the fixed card height.
            Text(
                text = stringResource(model.actionType.titleRes),
                style =
                    TextStyle(
                        color = CardTitleColor,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    ),
                maxLines = 2,
            )

            // The subtitle shows only on LARGE cards, and only when the action type has a subtitle
            // resource. The null check in this condition is what allows subtitleRes to be passed
            // to stringResource.
            if (model.size == ToolCardSize.LARGE && model.actionType.subtitleRes != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(model.actionType.subtitleRes),
                    style =
                        TextStyle(
                            color = CardSubtitleColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                    modifier = Modifier.widthIn(max = 164.dp),
                    maxLines = 2,
                )
            }

            // The weighted spacer takes the height left inside the fixed-height card, which pins
            // the try button to the bottom edge. Align.End then puts it at the right.
            Spacer(modifier = Modifier.weight(1f))

            // Try button (bottom-right)
            TryButton(
                onClick = onClick,
                modifier = Modifier.align(Alignment.End),
            )
        }
    }
}

/**
 * This pill-shaped button has its own clickable. Inside ToolCard it receives the same onClick as
 * the card, so a tap on it runs that action and the card's haptic. Its presses go through its own
 * clickable, which keeps the default indication, not the card's interaction source.
 */
@Composable
fun TryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the whole 35dp pill, padding included, responds to taps.
    Box(
        modifier =
            modifier
                .height(35.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(TryButtonBgColor)
                .clickable(onClick = onClick)
                .padding(horizontal = 19.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.hp122),
            style =
                TextStyle(
                    color = CardTitleColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
        )
    }
}

/**
 * This plays the keyboard-tap haptic on the given view. The card click lambdas call it before
 * forwarding to the view model.
 */
private fun triggerHapticFeedback(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
}

// ── Preview ──

@Preview(showBackground = true, backgroundColor = 0xFF101010, widthDp = 375, heightDp = 812)
@Composable
fun ToolsScreenPreview() {
    // The preview relies on ToolsScreen's default model parameter, so the screen takes its data
    // from the ToolsViewModel that viewModel() supplies.
    FilmixTheme {
        ToolsScreen()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF101010)
@Composable
fun ToolCardLargePreview() {
    FilmixTheme {
        // The large preview uses fillMaxWidth, the way ToolsScreen places its LARGE card.
        ToolCard(
            model =
                ToolCardModel(
                    id = "video_editor",
                    size = ToolCardSize.LARGE,
                    actionType = ToolActionType.VIDEO_EDITOR,
                ),
            onClick = {},
            modifier = Modifier.fillMaxWidth().padding(20.dp),
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF101010)
@Composable
fun ToolCardMediumPreview() {
    FilmixTheme {
        // This card gets no weight or width, unlike in a ToolsScreen row, so its width comes from
        // its content and padding, not from a half-row split.
        ToolCard(
            model =
                ToolCardModel(
                    id = "ai_music",
                    size = ToolCardSize.MEDIUM,
                    actionType = ToolActionType.AI_MUSIC,
                ),
            onClick = {},
            modifier = Modifier.padding(20.dp),
        )
    }
}
