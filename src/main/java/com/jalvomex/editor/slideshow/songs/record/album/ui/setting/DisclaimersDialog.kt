/*
 * Shows a disclaimer as a bottom sheet over a dimmed full-screen scrim, and reports taps to
 * analytics before closing it. DisclaimersDialog draws the scrim and sheet,
 * DisclaimersDialogContent lays out the title, a height-capped scrolling body and a gradient
 * confirm button, and DisclaimersContent builds the body text with a highlighted email and a
 * tappable terms link. The only outputs are the two callbacks: onDismiss runs after a scrim tap or
 * a button tap, each logged first, and onTermsClick runs only for taps that land on the terms
 * text.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val SheetBgColor = Color(0xFF1C1C1F)
private val ContentTextColor = Color(0xCCB2B2B2)
private val LinkTextColor = Color(0xFF00D4FF)
private val EmailTextColor = Color(0xFFFFFFFF)
private val ButtonGradientStart = Color(0xFF00D4FF)
private val ButtonGradientEnd = Color(0xFF7A28F4)

/**
 * The caller decides what dismissal means; this composable keeps no visibility state, so it stays
 * on screen until the caller stops composing it.
 */
@Composable
fun DisclaimersDialog(
    onDismiss: () -> Unit,
    onTermsClick: () -> Unit,
) {
    // The scrim fills the screen below the status bar and anchors the sheet to the bottom; its
    // ripple-free click logs an event and then dismisses, so any tap outside the sheet closes it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .statusBarsPadding()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    analysis("设置_免责声明_点击空白")
                    onDismiss()
                },
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 33.dp, topEnd = 33.dp))
                .background(SheetBgColor)
                // Swallows clicks so they don't reach the scrim behind the sheet.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DisclaimersDialogContent(
                onDismiss = onDismiss,
                onTermsClick = onTermsClick,
            )
        }
    }
}

/**
 * Holds the sheet's content without the scrim, which lets the preview below render it alone.
 */
@Composable
internal fun DisclaimersDialogContent(
    onDismiss: () -> Unit,
    onTermsClick: () -> Unit,
) {
    // Caps the scrolling body at 45% of the screen height, for example 360.dp on an 800.dp-tall
    // screen, so the title and button stay visible however long the text is.
    val maxContentHeight = (LocalConfiguration.current.screenHeightDp * 0.45f).dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(bottom = 27.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(46.dp))
        Text(
            text = stringResource(R.string.hp780),
            color = Color.White,
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(23.dp))
        // heightIn comes before verticalScroll so the scroll viewport is bounded; the horizontal
        // padding after it insets the text inside the scrolled content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxContentHeight)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 19.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            DisclaimersContent(
                onTermsClick = onTermsClick,
            )
        }
        Spacer(Modifier.height(17.dp))
        // Padding is applied before height, clip and background so the pill shape and gradient
        // cover only the inset area, and clickable comes after clip so its ripple stays inside the
        // rounded shape; a tap logs an event, then dismisses.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 34.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(ButtonGradientStart, ButtonGradientEnd),
                    ),
                )
                .clickable(
                    onClick = {
                        analysis("设置_免责声明_点击我知道了")
                        onDismiss()
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.hp396),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Builds three lines (paragraph, contact line, acceptance line ending in the terms link), all in
 * 15.sp body color except the styled spans.
 */
@Composable
private fun DisclaimersContent(
    onTermsClick: () -> Unit,
) {
    val paragraphText = stringResource(R.string.hp339)
    val contactPrefix = stringResource(R.string.hp340)
    val userAcceptancePrefix = stringResource(R.string.hp341)
    val termsText = stringResource(R.string.terms_of_use)
    val emailRegex = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    val annotatedText = buildAnnotatedString {
        withStyle(SpanStyle(color = ContentTextColor, fontSize = 15.sp)) {
            append(paragraphText)
        }
        append("\n")
        val contactPrefixStart = length
        withStyle(SpanStyle(color = ContentTextColor, fontSize = 15.sp)) {
            append(contactPrefix)
        }
        // With no match the line stays in body color; each match gets its own span, which changes
        // only the color and keeps the 15.sp size.
        emailRegex.findAll(contactPrefix).forEach { matchResult ->
            addStyle(
                SpanStyle(color = EmailTextColor),
                contactPrefixStart + matchResult.range.first,
                contactPrefixStart + matchResult.range.last + 1,
            )
        }
        append("\n")
        withStyle(SpanStyle(color = ContentTextColor, fontSize = 15.sp)) {
            append(userAcceptancePrefix)
            append(" ")
        }
        // The "TERMS" tag covers exactly the terms text until pop(), and onClick below looks up
        // the same tag, so the two strings must stay equal.
        pushStringAnnotation(tag = "TERMS", annotation = "terms")
        withStyle(
            SpanStyle(
                color = LinkTextColor,
                fontSize = 15.sp,
                textDecoration = TextDecoration.Underline,
            ),
        ) {
            append(termsText)
        }
        pop()
    }

    // onClick receives the tapped character offset, and a query with start equal to end returns
    // only annotations covering that character, so taps on the other text do nothing.
    ClickableText(
        text = annotatedText,
        onClick = { offset ->
            val termsAnnotation = annotatedText
                .getStringAnnotations(tag = "TERMS", start = offset, end = offset)
                .firstOrNull()
            if (termsAnnotation != null) onTermsClick()
        },
    )
}

/**
 * Renders the sheet content in the app theme with no-op callbacks, without the scrim.
 */
@Preview
@Composable
private fun DisclaimersDialogContentPreview() {
    FilmixTheme {
        DisclaimersDialogContent(
            onDismiss = {},
            onTermsClick = {},
        )
    }
}
