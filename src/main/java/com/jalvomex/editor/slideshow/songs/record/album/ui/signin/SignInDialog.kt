/*
 * Shows a daily sign-in panel that slides over a dimmed backdrop, drawn entirely from the
 * `uiState` of `SignInViewModel`. `SignInDialog` collects that state and asks the model to
 * initialize once. It then lays out a header, a seven-cell grid of `SignInItem`s, and either a
 * sign button or a countdown tip. Taps on the button or on the eligible cell go to
 * `model.handleSignToday()`, and failure messages come back through state as a toast. Dismissal
 * sets a local flag that animates the panel off-screen and fades the backdrop; only when that fade
 * finishes is `onDismiss` called. The private helpers hold no state and just render the values
 * they are passed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsAccentCyan
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsHeaderBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsProductItemBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInAccentBlue
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInAccentPurple
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInCloseButtonBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInGradientPurpleEnd
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SignInGradientPurpleStart
import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils

/**
 * Entry point for the sign-in sheet. `type` is forwarded once to `model.initialize`, and
 * `onDismiss` runs only after the closing animation completes, not at the moment of the tap.
 */
@Composable
fun SignInDialog(
    type: SignInComInType = SignInComInType.HOME,
    onDismiss: () -> Unit,
    model: SignInViewModel = viewModel(),
) {
    // Collecting the flow as state makes every new `uiState` emission recompose the whole panel.
    val uiState by model.uiState.collectAsState()
    // Despite its name, this flag turns true only when the user asks to close. It starts false, so
    // on first composition the panel is already in place with no entrance animation, because the
    // animated values begin at their initial targets.
    var visible by remember { mutableStateOf(false) }
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.dp

    // The backdrop alpha goes from 1 to 0 over 300 ms once closing starts. The finished listener
    // calls `onDismiss` only when the flag is true, so an animation settling at 1 never dismisses
    // the dialog.
    val bgColorAlpha by animateFloatAsState(
        targetValue = if (visible) 0f else 1f,
        animationSpec = tween(300),
        label = "bgAlpha",
        finishedListener = { if (visible) onDismiss() }
    )
    // While closing, the panel is pushed down by the full screen height, which moves the
    // bottom-aligned panel entirely off-screen. For example, on a 800 dp tall screen it slides 800
    // dp down.
    val targetOffsetDp = if (visible) screenHeightDp else 0.dp
    val offsetDp by animateDpAsState(
        targetValue = targetOffsetDp,
        animationSpec = tween(300),
        label = "panelOffset",
    )

    // Separate remembered sources let both clickables disable the ripple (`indication = null`)
    // while keeping stable interaction objects across recompositions.
    val bgInteractionSource = remember { MutableInteractionSource() }
    val panelInteractionSource = remember { MutableInteractionSource() }

    // 初始化数据
    LaunchedEffect(key1 = Unit) {
        // With a constant key this runs once per time the dialog enters composition.
        // Recompositions do not call `initialize` again.
        model.initialize(type)
    }

    // Keyed on the message itself, so the effect reruns whenever a new non-null message arrives.
    LaunchedEffect(key1 = uiState.signInFailedMessage) {
        uiState.signInFailedMessage?.let { errorMsg ->
            ToastUtils.show(errorMsg)
            // Clearing the message after the toast sets the key back to null. This way a later
            // failure with identical text is still shown, since the key changes again.
            model.resetSignInFailedMessage()
        }
    }

    // The full-screen backdrop is drawn with black at up to 60% opacity, scaled by the animated
    // alpha. Tapping anywhere on it starts the close animation.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = bgColorAlpha * 0.6f))
            .clickable(interactionSource = bgInteractionSource, indication = null, onClick = { visible = true })
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .offset(y = offsetDp),
        ) {
            // The no-op clickable on the panel consumes taps, so touches inside the sheet never
            // reach the backdrop handler that would close it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 34.dp, topEnd = 34.dp))
                    .background(SignInBgColor)
                    .clickable(interactionSource = panelInteractionSource, indication = null, onClick = { }),
            ) {
                // The 79 dp gap matches the part of the gift box that hangs inside the panel. The
                // box is 141 dp tall and lifted 62 dp, and 141 − 62 = 79.
                Spacer(modifier = Modifier.height(79.dp))

                // While loading, a fixed 300 dp area keeps the sheet from collapsing to just its
                // spacers.
                if (uiState.isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = SignInAccentBlue)
                    }
                } else {
                    SignInHeader(
                        todayIsSigned = uiState.todayIsSigned,
                        signPointNum = uiState.todaySignPointNum,
                        expiresNum = uiState.todaySignPointExpiresNum,
                        totalPoints = uiState.totalPoints,
                    )

                    Spacer(modifier = Modifier.height(26.dp))

                    // The cell whose `dayName` equals this resource text is the one that can be
                    // signed by tapping it. The text is resolved here because `stringResource`
                    // must be called during composition, not inside the click lambda.
                    val failedMsg = stringResource(R.string.hp654)
                    // `signingIndex` marks the cell that plays the one-shot Lottie. Out-of-range
                    // indices from a click are ignored by `getOrNull`.
                    SignInGrid(
                        list = uiState.signInItems,
                        selectedIndex = uiState.signingIndex,
                        onItemClick = { index ->
                            uiState.signInItems.getOrNull(index)?.let { item ->
                                if (!uiState.isSigning && item.dayName == failedMsg && !item.isSigned && item.isSelected) {
                                    // A cell tap signs only if no sign request is in flight, the
                                    // label matches, the cell is unsigned, and it is marked
                                    // selected.
                                    model.handleSignToday()
                                } else if (!item.isSigned) {
                                    // Any other unsigned cell shows the hint toast. Taps on signed
                                    // cells do nothing.
                                    ToastUtils.show(R.string.hp644)
                                }
                            }
                        },
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )

                    Spacer(modifier = Modifier.height(30.dp))

                    // Once today is signed, the button is replaced by the hours-until-next tip.
                    // Otherwise the gradient button is shown, driving the same `handleSignToday`
                    // as the eligible cell.
                    if (uiState.todayIsSigned) {
                        NextSignTip(
                            hours = uiState.hoursUntilNextSign,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    } else {
                        SignInButton(
                            loading = uiState.isSigning,
                            onClick = { model.handleSignToday() },
                            modifier = Modifier
                                .width(320.dp)
                                .align(Alignment.CenterHorizontally)
                        )
                    }

                    Spacer(modifier = Modifier.height(52.dp))
                }
            }

            // gift box
            Icon(
                painter = painterResource(R.drawable.ic_sign_in_gift_box),
                contentDescription = null,
                modifier = Modifier
                    .size(width = 160.dp, height = 141.dp)
                    .align(Alignment.TopCenter)
                    .offset(y = (-62).dp),
                tint = Color.Unspecified
            )

            // The close button sits 16 dp in from the panel's top-right corner. It is placed after
            // the column so it draws on top and receives taps first, and it starts the same close
            // animation as the backdrop.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 16.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(SignInCloseButtonBgColor)
                    .clickable { visible = true },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_btn_dialog_close),
                    contentDescription = "Close",
                    modifier = Modifier.size(13.dp),
                    tint = Color.Unspecified
                )
            }
        }
    }
}


/**
 * Builds a two-line heading. The first line is large and highlights one number in
 * `SignInAccentBlue`; the second is dimmed. After signing, the numbers are today's points and the
 * expiring count; before signing, they are the total points and a fixed slogan.
 */
@Composable
private fun SignInHeader(
    todayIsSigned: Boolean,
    signPointNum: Int,
    expiresNum: Int,
    totalPoints: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (todayIsSigned) {
            val template = stringResource(R.string.hz238, signPointNum)
            val pointsStr = signPointNum.toString()
            val annotated = buildAnnotatedString {
                // Only the first occurrence of the number's digits is colored. For a formatted
                // text "A20B" with 20, the result is "A", then "20" in blue, then "B". If the
                // digits never appear, the whole line stays plain.
                val startIndex = template.indexOf(pointsStr)
                if (startIndex >= 0) {
                    append(template.substring(0, startIndex))
                    withStyle(SpanStyle(color = SignInAccentBlue)) {
                        append(pointsStr)
                    }
                    append(template.substring(startIndex + pointsStr.length))
                } else {
                    append(template)
                }
            }
            Text(
                text = annotated,
                color = ColorWhite,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            val expiringText = stringResource(R.string.hz239, expiresNum)
            Text(
                text = expiringText,
                color = ColorWhite.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        } else {
            // Same highlight rule as above, applied to the total-points line shown before today is
            // signed.
            val totalPointsText = stringResource(R.string.hz235, totalPoints)
            val pointsStr = totalPoints.toString()
            val annotated = buildAnnotatedString {
                val startIndex = totalPointsText.indexOf(pointsStr)
                if (startIndex >= 0) {
                    append(totalPointsText.substring(0, startIndex))
                    withStyle(SpanStyle(color = SignInAccentBlue)) {
                        append(pointsStr)
                    }
                    append(totalPointsText.substring(startIndex + pointsStr.length))
                } else {
                    append(totalPointsText)
                }
            }
            Text(
                text = annotated,
                color = ColorWhite,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            val slogan = stringResource(R.string.hp655)
            Text(
                text = slogan,
                color = ColorWhite.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Lays out at most seven cells in two rows: indices 0–3 on top and 4–6 below. Cells beyond index 6
 * are never shown, and rows with fewer entries just share the width among the cells present.
 */
@Composable
private fun SignInGrid(
    list: List<SignInEntity>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 214 dp height fits two 100 dp cells plus the 14 dp row gap.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(214.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (i in 0..3) {
                if (i < list.size) {
                    list[i].let { item ->
                        SignInItem(
                            entity = item,
                            index = i,
                            selected = selectedIndex == i,
                            onClick = { onItemClick(i) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (i in 4..6) {
                if (i < list.size) {
                    // The seventh cell takes double weight. With all three bottom cells present,
                    // it gets half of the row width minus the gaps.
                    val weight = if (i == 6) 2f else 1f
                    list[i].let { item ->
                        SignInItem(
                            entity = item,
                            index = i,
                            selected = selectedIndex == i,
                            onClick = { onItemClick(i) },
                            modifier = Modifier.weight(weight)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one day cell. A dismiss-style Lottie is loaded up front for the selected state, and a
 * looping show-style Lottie is loaded only while the cell is eligible but not yet selected. Index
 * 6 picks the day-7 assets and the wider icon.
 */
@Composable
private fun SignInItem(
    entity: SignInEntity,
    index: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isDay7 = index == 6
    // This composition is loaded on every pass so it is ready as soon as the cell becomes
    // `selected`. It is the one the one-shot branch below uses.
    val showLottie = if (isDay7) R.raw.anime_sign_in_day7_dismiss2 else R.raw.anime_sign_in_day1_dismiss2
    val selectedLottieResult = rememberLottieComposition(LottieCompositionSpec.RawRes(showLottie))

    Box(
        modifier = modifier
            .height(100.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(PointsProductItemBg)
            .clickable(onClick = onClick)
    ) {
        // The looping highlight plays only for an unsigned, `isSelected` cell that is not the
        // currently `selected` index. Once the index matches, the one-shot animation takes over.
        if (!entity.isSigned && entity.isSelected && !selected) {
            val useLottieId = if (isDay7) R.raw.anime_sign_in_day7_show2 else R.raw.anime_sign_in_day1_show2
            // This local name shadows the outer composition only inside this block, so the
            // one-shot branch below still gets the dismiss animation.
            val selectedLottieResult = rememberLottieComposition(LottieCompositionSpec.RawRes(useLottieId))
            LottieAnimation(
                composition = selectedLottieResult.value,
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(8.dp)),
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.FillBounds
            )
        }

        // The 18 dp top strip holding the day label has three looks. A signed cell gets a solid
        // `PointsHeaderBg` (a two-stop gradient of one color). An `isSelected` cell gets no
        // background, so the Lottie shows through. Any other cell gets the purple gradient.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
                .align(Alignment.TopCenter)
                .then(
                    if (entity.isSigned) {
                        Modifier.background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(PointsHeaderBg, PointsHeaderBg)
                            ),
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                    } else if (entity.isSelected) {
                        Modifier
                    } else {
                        Modifier.background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(SignInGradientPurpleStart, SignInGradientPurpleEnd)
                            ),
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = entity.dayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(Alignment.CenterVertically),
                color = ColorWhite,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
        }

        // signed
        if (entity.isSigned && !selected) {
            // The signed badge shows only when the cell is not the selected index. A selected cell
            // plays the animation instead, even if it is already signed.
            Icon(
                painter = painterResource(id = R.drawable.ic_sign_in_signed),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 23.5f.dp)
                    .size(70.dp)
                    .align(Alignment.TopCenter),
                tint = Color.Unspecified
            )
        } else if (selected) { // 选中后播放一次动画
            // Plays once when this index equals `signingIndex`, then stops.
            LottieAnimation(
                composition = selectedLottieResult.value,
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(8.dp)),
                iterations = 1,
                contentScale = ContentScale.Fit
            )
        } else { // 积分里的icon
            // Indices 0–5 reuse three icons in a fixed order. Index 6, and any other value, gets
            // the fourth icon.
            val pointsIconRes = when (index) {
                0 -> R.drawable.ic_signin_point1
                1 -> R.drawable.ic_signin_point2
                2 -> R.drawable.ic_signin_point3
                3 -> R.drawable.ic_signin_point1
                4 -> R.drawable.ic_signin_point1
                5 -> R.drawable.ic_signin_point2
                else -> R.drawable.ic_signin_point4
            }
            Column(
                modifier = Modifier
                    .padding(top = 27.dp)
                    .align(Alignment.TopCenter),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The day-7 icon is 120 × 48 dp to fill its double-width cell; every other cell
                // uses 48 × 48 dp.
                Icon(
                    painter = painterResource(id = pointsIconRes),
                    contentDescription = null,
                    modifier = Modifier.size(if (isDay7) 120.dp else 48.dp, 48.dp),
                    tint = Color.Unspecified
                )
                // The points label is prefixed with "+" and shortened through `formatNumber`. For
                // example, 1500 shows as "+1.5K".
                Text(
                    text = entity.pointsNum.let {
                        "+" + formatNumber(it)
                    },
                    color = ColorWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * The gradient pill button shows a spinner while `loading`.
 */
@Composable
private fun SignInButton(
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clickable is disabled while loading, so repeated taps cannot issue another sign call
    // until the current one ends.
    Box(
        modifier = modifier
            .height(54.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(SignInAccentBlue, SignInAccentPurple)
                )
            )
            .clickable(enabled = !loading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = ColorWhite,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = stringResource(R.string.hp623),
                color = ColorWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Shows the hours until the next sign-in, with the hour count colored `PointsAccentCyan`, over a
 * background image. A dimmer second line sits below it.
 */
@Composable
private fun NextSignTip(hours: Int, modifier: Modifier = Modifier) {
    val hoursStr = hours.toString()
    val text = stringResource(R.string.hz237, hours)

    Box(
        modifier = modifier
            .width(360.dp)
            .height(70.dp)
            .clip(RoundedCornerShape(25.dp))
    ) {
        Image(
            painter = painterResource(id = R.drawable.bg_signin_next),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        val annotated = buildAnnotatedString {
            // Uses the same first-occurrence highlighting as the header. If the formatted text
            // lacks the digits, it is shown plain.
            val startIndex = text.indexOf(hoursStr)
            if (startIndex >= 0) {
                append(text.substring(0, startIndex))
                withStyle(SpanStyle(color = PointsAccentCyan)) {
                    append(hoursStr)
                }
                append(text.substring(startIndex + hoursStr.length))
            } else {
                append(text)
            }
        }
        // Both texts are centered in the 70 dp box, and their −8 dp and +12 dp offsets stack them
        // as two lines without a `Column`.
        Text(
            text = annotated,
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-8).dp),
            color = ColorWhite.copy(alpha = 0.9f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )

        Text(
            text = stringResource(R.string.hg116),
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (12).dp),
            color = ColorWhite.copy(alpha = 0.3f),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Values of 1000 and above are divided by 1000 and shown with one decimal plus "K", so 1000 gives
 * "1.0K" and 12345 gives "12.3K". Anything below 1000, including negatives, is printed as is.
 */
private fun formatNumber(number: Int): String {
    val item = if (number >= 1000) {
        val d = number / 1000.0
        // `String.format` without a locale uses the default locale, so the decimal separator
        // follows the device settings.
        String.format("%.1fK", d)
    } else {
        number.toString()
    }
    return item
}
