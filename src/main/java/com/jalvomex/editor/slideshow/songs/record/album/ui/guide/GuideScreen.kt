/*
 * Runs the new-user guide as a pager whose page index lives in GuideViewModel. The view model's
 * currentPageIndex drives the pager, and the pager's settled page is written back, so button steps
 * and swipes stay in sync. Each page shows a looping, muted video with its title and subtitle.
 * Over the pages sits a fixed overlay of the skip icon, a progress bar and the step button.
 * Leaving the guide is driven by the isGuideCompleted flag rather than by the button directly, so
 * onGetStartedClick fires whenever the view model marks completion.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

import androidx.annotation.RawRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientEnd
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientStart
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.GuideSubtitleColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.TabSelectedColor

/**
 * The new-user guide: the pages of GuidePages (video, title, subtitle), swiped or stepped with the
 * button. The button on the last page completes the guide (viewModel.nextPage), which calls
 * onGetStartedClick; the close icon skips it.
 */
@Composable
fun GuideScreen(viewModel: GuideViewModel, onGetStartedClick: () -> Unit, onSkipClick: () -> Unit) {
    val page by viewModel.currentPageIndex.collectAsState()
    val completed by viewModel.isGuideCompleted.collectAsState()
    // The pager asks for its page count through this lambda, so it follows viewModel.totalPages.
    val pagerState = rememberPagerState { viewModel.totalPages }
    // Runs whenever completed changes and calls onGetStartedClick only when it is true, so the
    // guide exits once per switch to completed.
    LaunchedEffect(completed) { if (completed) onGetStartedClick() }
    // The check avoids a redundant animation. After a swipe, the settled page is written to the
    // view model and page changes to match, but the pager is already there.
    LaunchedEffect(page) { if (pagerState.currentPage != page) pagerState.animateScrollToPage(page) }
    // Reports each settled page back, including page 0 when the pager first shows; positions in
    // the middle of a swipe are not reported.
    LaunchedEffect(pagerState.settledPage) { viewModel.goToPage(pagerState.settledPage) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { index ->
            val data = GuidePages.getPageData(index) ?: return@HorizontalPager
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // weight(1f) gives the video all the height left over by the texts and the spacer.
                GuideVideo(data.videoResId, Modifier.fillMaxWidth().weight(1f))
                Text(
                    stringResource(data.title), Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                    color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                Text(
                    stringResource(data.description), Modifier.padding(horizontal = 32.dp),
                    color = GuideSubtitleColor, fontSize = 14.sp, textAlign = TextAlign.Center,
                )
                // The 150 dp gap keeps the subtitle above the bottom overlay. That overlay takes
                // about 127 dp (a 3 dp bar, a 24 dp gap, a 52 dp button and 24 dp padding above
                // and below) plus the navigation bar inset.
                Spacer(Modifier.height(150.dp))
            }
        }
        Image(
            painterResource(R.drawable.ic_guide_close), contentDescription = "Skip",
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(16.dp).size(28.dp).clickable(onClick = onSkipClick),
        )
        Column(
            Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Progress counts the current page as done: with 4 pages, page index 1 shows 2/4 = 0.5
            // and the last page shows 1.
            LinearProgressIndicator(
                progress = { (page + 1).toFloat() / viewModel.totalPages },
                modifier = Modifier.fillMaxWidth().height(3.dp),
                color = TabSelectedColor,
                trackColor = Color.White.copy(alpha = 0.2f),
            )
            Spacer(Modifier.height(24.dp))
            Box(
                Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(26.dp))
                    .background(Brush.horizontalGradient(listOf(AiTemplateRetryGradientStart, AiTemplateRetryGradientEnd)))
                    .clickable { viewModel.nextPage() },
                contentAlignment = Alignment.Center,
            ) {
                // The last page shows the fp585 label and every other page shows Next; the tap
                // calls nextPage either way.
                Text(
                    stringResource(if (page == viewModel.totalPages - 1) R.string.fp585 else R.string.next),
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** The page's video from res/raw, looping and muted, like the app's other video backdrops. */
@Composable
private fun GuideVideo(@RawRes resId: Int, modifier: Modifier) {
    val context = LocalContext.current
    // One player per resId, built and started when the page is composed; a change of resId builds
    // a new player.
    val player = remember(resId) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(resId)))
            // REPEAT_MODE_ALL loops the clip without end, and volume 0 keeps it silent.
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            prepare()
            playWhenReady = true
        }
    }
    // Releases the player when the page leaves composition or the player is replaced, so each
    // pager page frees its player's resources when it goes.
    DisposableEffect(player) { onDispose { player.release() } }
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            PlayerView(ctx).apply {
                this.player = player
                // No playback controls are shown. ZOOM fills the area and crops whatever overflows
                // the video's aspect ratio.
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        },
    )
}
