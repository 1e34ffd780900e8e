/*
 * Builds the home template screen from AiTemplateViewModel state. The screen collects uiState and
 * taskState and wraps the list in pull-to-refresh. Over the list it layers a points-task button
 * and a scroll-to-top button. The list itself is drawn by AiTemplateScreenPullToRefreshContent,
 * which receives the state holder, the list state and the view model. The header, tool row, group
 * section, material card, error row and footer are defined alongside as its building blocks. Taps
 * go back through callbacks such as onToolClick, onSeeAll and onMaterialClick, or straight to the
 * view model for refresh and the task entry.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsTaskState
import kotlinx.coroutines.launch

/**
 * Dark fill behind tool cards and material cards. On a material card it shows wherever the cropped
 * image is not drawn, such as before AsyncImage has loaded.
 */
val aiTemplatePlaceholderBgColor = Color(0xFF2C2C2E)

/**
 * HOME tab: header, tool tabs and the template groups of [AiTemplateViewModel], with pull to
 * refresh, the error state with retry, the points-task entry and a scroll-to-top button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiTemplateScreen(viewModel: AiTemplateViewModel = viewModel()) {
    val context = LocalContext.current
    // Kept as a State holder rather than delegated, so the holder itself can be passed to
    // AiTemplateScreenPullToRefreshContent, which then reads the current value on its own.
    val uiState = viewModel.uiState.collectAsState()
    val taskState by viewModel.taskState.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // 600 dp is the width cut-off for the larger layout: a 411 dp wide phone gives false and a 26
    // sp header, while an 800 dp tablet gives true and 32 sp.
    val isPad = LocalConfiguration.current.screenWidthDp >= 600
    // derivedStateOf makes the screen recompose only when the boolean flips, not on every scroll
    // frame. The button appears once index 3 or later is the first visible item, that is, after
    // the first three items have scrolled past.
    val showScrollToTop by remember { derivedStateOf { listState.firstVisibleItemIndex > 2 } }
    val state = uiState.value
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The refresh indicator shows only for a Loading state flagged isRefreshing; every other
        // state, including a Loading without the flag, shows none.
        PullToRefreshBox(
            isRefreshing = state is AiTemplateUiState.Loading && state.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize(),
        ) {
            AiTemplateScreenPullToRefreshContent(uiState, listState, viewModel, context, isPad)
        }
        // Drawn after the pull-to-refresh box, so it sits on top of the list at the top end, below
        // the status bar.
        IconButton(
            onClick = { viewModel.onTaskClick(context) },
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(8.dp),
        ) {
            // The reward icon shows only while taskState is HAS_REWARD; every other state shows
            // the add-points icon. Color.Unspecified keeps the drawable's own colours.
            val icon = if (taskState == PointsTaskState.HAS_REWARD) R.drawable.ic_home_reward else R.drawable.ic_home_addpoints
            Icon(painterResource(icon), "Points task", tint = Color.Unspecified)
        }
        if (showScrollToTop) {
            // The scroll runs in the screen's coroutine scope, so it is cancelled if the screen
            // leaves composition. The button sits 110 dp up from the bottom edge and 16 dp in from
            // the end.
            IconButton(
                onClick = { scope.launch { scrollToTop(listState) } },
                modifier = Modifier.align(Alignment.BottomEnd).padding(bottom = 110.dp, end = 16.dp),
            ) {
                Icon(painterResource(R.drawable.inspiration_ic_up), "Scroll to top", Modifier.size(20.dp), tint = Color.White)
            }
        }
    }
}

/**
 * The app name as a title, pushed below the status bar; isPad picks 32 sp over 26 sp.
 */
@Composable
internal fun AiTemplateHeader(isPad: Boolean) {
    Text(
        text = stringResource(R.string.app_name),
        modifier = Modifier.statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
        color = Color.White,
        fontSize = if (isPad) 32.sp else 26.sp,
    )
}

@Composable
internal fun AiTemplateToolsSection(onToolClick: (AiTemplateToolType) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One card per enum entry, each with weight 1, so the cards split the row equally after
        // the 10 dp gaps. With three entries, each gets a third of the width that is left.
        AiTemplateToolType.entries.forEach { type ->
            ToolCard(type = type, onToolClick = onToolClick, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
internal fun ToolCard(type: AiTemplateToolType, onToolClick: (AiTemplateToolType) -> Unit, modifier: Modifier = Modifier) {
    // clip comes before background so the fill is rounded, and clickable comes before padding so
    // the padded edge is tappable too.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(aiTemplatePlaceholderBgColor)
            .clickable { onToolClick(type) }
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(type.iconRes), null, Modifier.size(36.dp))
        Text(stringResource(type.titleRes), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
internal fun AiTemplateNetErrorContent(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Network error", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
        TextButton(onClick = onRetry) { Text("Retry", color = Color(0xFF00D4FF)) }
    }
}

@Composable
internal fun MaterialGroupSection(
    model: MaterialGroupModel,
    onSeeAll: () -> Unit,
    onMaterialClick: (MaterialModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets a long group name take the spare width while keeping See all pinned
            // at the end.
            Text(model.name, color = Color.White, fontSize = 17.sp, modifier = Modifier.weight(1f))
            Text("See all", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, modifier = Modifier.clickable(onClick = onSeeAll))
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are built by index, and MaterialGroupItemContent gets the whole list together
            // with the index rather than a single item.
            items(model.items.size) { i -> MaterialGroupItemContent(model.items, i, onMaterialClick) }
        }
    }
}

@Composable
internal fun MaterialCard(material: MaterialModel, onMaterialClick: () -> Unit) {
    // Fixed 120 by 160 dp card. The image is cropped to fill it, and the name overlays the bottom
    // start.
    Box(
        Modifier.size(120.dp, 160.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(aiTemplatePlaceholderBgColor)
            .clickable(onClick = onMaterialClick)
    ) {
        AsyncImage(material.iconUrl, material.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Names longer than two lines are cut off at two.
        Text(
            material.name,
            color = Color.White,
            fontSize = 13.sp,
            maxLines = 2,
            modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
        )
        // Only one badge is drawn, in the priority new, then pro, then hot. An item that is both
        // pro and hot shows the pro badge; with no flag set there is none.
        val badge = when {
            material.isNew -> R.drawable.ic_material_new
            material.isPro -> R.drawable.ic_material_pro
            material.isHot -> R.drawable.ic_material_hot
            else -> null
        }
        badge?.let {
            // A 23 by 13 dp badge at the top end, untinted so the drawable keeps its colours.
            Icon(painterResource(it), null, Modifier.align(Alignment.TopEnd).padding(6.dp).size(23.dp, 13.dp), tint = Color.Unspecified)
        }
    }
}

/**
 * List end: a muted centred caption and a 120 dp spacer below it.
 */
@Composable
internal fun LazyItemScope.AiTemplateFooter() {
    // The LazyItemScope receiver means this can only be called from inside a lazy list item block.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.fp529),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(120.dp))
    }
}
