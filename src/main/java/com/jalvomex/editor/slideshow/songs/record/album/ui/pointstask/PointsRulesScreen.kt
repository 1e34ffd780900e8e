/*
 * Shows a full-screen list of points rules taken from the view model's state flow, under a fixed
 * top bar with a back control and a centred title. PointsRulesScreen collects uiState and picks
 * one of three bodies: a spinner while loading, a placeholder message when no rules exist, or a
 * lazy list of rule rows. One shared text style is passed to both private composables, so every
 * text drops the platform's extra font padding.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.HomeBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsRulesDescColor

/**
 * Serves as the bar height, the back button's square size and the trailing spacer's width, so
 * changing it keeps the back button square and the title centred.
 */
private val NavBarHeight = 44.dp

@Composable
fun PointsRulesScreen(
    viewModel: PointsRulesViewModel,
    onBack: () -> Unit
) {
    // The delegated value is re-read on each emission of uiState, so this screen recomposes
    // whenever loading or rules change.
    val state by viewModel.uiState.collectAsState()
    // Turning off includeFontPadding removes the extra space above and below each glyph line, so
    // text heights follow the given font sizes.
    val style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HomeBgColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PointsRulesNavBar(onBack = onBack, style = style)

        // Loading is checked first, so an empty list while loading shows the spinner rather than
        // the no-rules message.
        when {
            state.isLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = ColorWhite
                    )
                }
            }

            // Reached only once loading has finished and the list is still empty.
            state.rules.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.points_no_rules_available),
                        color = PointsRulesDescColor,
                        fontSize = 14.sp,
                        style = style
                    )
                }
            }

            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                ) {
                    // No key is given, so rows are identified by their position in the rules list.
                    items(state.rules) { rule ->
                        PointsRuleItem(model = rule, style = style)
                    }
                }
            }
        }
    }
}

@Composable
private fun PointsRulesNavBar(onBack: () -> Unit, style: TextStyle) {
    // The title's weight fills the width left between two 44dp slots. For example, a 360dp-wide
    // screen leaves 272dp for the title, running from 44dp to 316dp, so its centre falls at 180dp,
    // the screen's centre.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(NavBarHeight)
            .background(HomeBgColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back button
        Box(
            modifier = Modifier
                .size(NavBarHeight)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            // The 24dp icon sits centred inside the 44dp clickable box, so the tap area is larger
            // than the drawn icon.
            Icon(
                painter = painterResource(R.drawable.btn_nav_back),
                contentDescription = "Back",
                modifier = Modifier.size(24.dp),
                tint = ColorWhite
            )
        }

        // Title
        Text(
            text = stringResource(R.string.points_rules),
            modifier = Modifier.weight(1f),
            color = ColorWhite,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = style
        )

        // Spacer to center title (same width as back button)
        Spacer(Modifier.width(NavBarHeight))
    }
}

@Composable
private fun PointsRuleItem(model: PointsRuleModel, style: TextStyle) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HomeBgColor)
            .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty title skips both the title text and its 10dp gap, so the description starts
        // directly at the top padding.
        if (model.title.isNotEmpty()) {
            Text(
                text = model.title,
                color = ColorWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                style = style
            )
            Spacer(modifier = Modifier.height(10.dp))
        }
        // If both title and description are empty, the row still shows as 24dp of vertical padding
        // with nothing inside it.
        if (model.description.isNotEmpty()) {
            Text(
                text = model.description,
                color = PointsRulesDescColor,
                fontSize = 15.sp,
                style = style
            )
        }
    }
}
