/*
 * Shows the editor's music history as a list in which one entry can be expanded to play it, trim
 * it and add it. MusicHistoryScreen collects five flows from MusicHistoryViewModel (list state,
 * playing id, expanded id, trim states and waveforms), starts loading and then renders a spinner,
 * an empty message or the list. For each row it picks out that entry's trim state and waveform,
 * and it wires clicks back into the view model or to the caller's callbacks. HistoryMusicItem
 * draws the row, and HistoryMusicBottomView draws the time labels, waveform and trim slider shown
 * when the row is expanded.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

// ==================== 颜色常量 ====================

private val HistoryMusicBgColor = Color(0xFF1A1A1A)
/**
 * Also used as the loading spinner's colour, not only for duration text.
 */
private val HistoryMusicDurationColorSelected = Color(0xFF1092E4)
/**
 * Used for both the author suffix and the duration line in each row.
 */
private val HistoryMusicDurationColorNormal = Color(0xFFA7A7A7)
private val HistoryMusicItemTextColor = Color.White
private val HistoryMusicEmptyTextColor = Color(0xFF999999)
/**
 * Same value as HistoryMusicBgColor and used only by the preview.
 */
private val MusicHistoryBgColor = Color(0xFF1A1A1A)
private val AddBtnBgColor = Color.White
private val AddBtnTextColor = Color(0xFF1A1A1A)
private val MusicTimeLabelGrayColor = Color(0xFF7D7D7D)
private val MusicTimeLabelCurrentColor = Color(0xFFD1D1D1)
private val MusicTrimSliderTrackColor = Color(0xFF1092E4)

// ==================== 页面入口 ====================

@Composable
fun MusicHistoryScreen(
    viewModel: MusicHistoryViewModel,
    onBack: () -> Unit,
    onSelectMusic: (HistoryMusicBean) -> Unit,
    onAddMusic: ((filePath: String, excerptStart: Float, excerptEnd: Float, songname: String) -> Unit)? = null
) {
    // These delegated reads recompose the screen whenever the matching view model flow emits, so
    // expanding, playing or trimming one row redraws the list with the new ids and maps.
    val uiState by viewModel.historyState.collectAsState()
    val playingId by viewModel.playingMusicId.collectAsState()
    val expandedId by viewModel.expandedMusicId.collectAsState()
    val trimStates by viewModel.trimStates.collectAsState()
    val waveforms by viewModel.waveformData.collectAsState()

    // 加载数据
    LaunchedEffect(Unit) { viewModel.loadHistoryMusic() }

    // The column pads for the navigation bar so the list's last rows and the bottom content
    // padding sit above the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HistoryMusicBgColor)
            .navigationBarsPadding()
    ) {
        // ── 导航栏 ─────────────────────────────────────────────────────────
        MusicNavBar(
            title = stringResource(R.string.history),
            onClose = onBack,
            isBack = true,
            bgColor = HistoryMusicBgColor
        )

        // ── 列表区域 ───────────────────────────────────────────────────────
        when (val state = uiState) {
            is HistoryMusicUiState.Loading -> {
                // 加载中
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Fills the whole area below the nav bar while HistoryMusicUiState is Loading.
                    CircularProgressIndicator(color = HistoryMusicDurationColorSelected)
                }
            }

            is HistoryMusicUiState.Empty -> {
                // 空状态
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(
                            painter = painterResource(R.drawable.no_music),
                            contentDescription = null
                        )
                        Spacer(modifier = Modifier.height(26.dp))
                        Text(
                            text = stringResource(R.string.you_havent_used_any_music),
                            color = HistoryMusicEmptyTextColor,
                            fontSize = 15.sp
                        )
                    }
                }
            }

            is HistoryMusicUiState.Success -> {
                // 历史音乐列表
                val items = state.items
                // The 48dp bottom padding leaves room below the last row when it is expanded.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 8.dp, bottom = 48.dp)
                ) {
                    // Rows are keyed by id, so per-item composition state such as the size
                    // animation stays with its entry when the list changes; LazyColumn requires
                    // these keys to be unique, and a duplicate id throws.
                    items(
                        count = items.size,
                        key = { items[it].id }
                    ) { index ->
                        val item = items[index]
                        // This is null when the view model holds no entry for the id; the bottom
                        // view then shows zero labels and no slider.
                        val trimState = trimStates[item.id]
                        // A tap on the row both toggles its expansion and reports it to
                        // onSelectMusic, so collapsing a row also counts as selecting it. The play
                        // button pauses when this row is the one playing and otherwise calls
                        // togglePlay for its id.
                        HistoryMusicItem(
                            item = item,
                            isExpanded = expandedId == item.id,
                            isPlaying = playingId == item.id,
                            trimState = trimState,
                            waveformAmplitudes = waveforms[item.id] ?: emptyList(),
                            onItemClick = {
                                viewModel.toggleExpand(item.id)
                                onSelectMusic(item)
                            },
                            onPlayClick = {
                                if (playingId == item.id) viewModel.pausePlay()
                                else viewModel.togglePlay(item.id)
                            },
                            onTrimChange = { start, end ->
                                viewModel.updateTrimValues(item.id, start, end)
                            },
                            onTrimDragEnd = {
                                viewModel.onTrimDragEnd(item.id, it)
                            },
                            onAddClick = {
                                if (onAddMusic != null) {
                                    // Reading the delegated property inside the lambda fetches the
                                    // map's value at tap time, so the excerpt uses the latest
                                    // handle positions rather than those from the last
                                    // composition.
                                    val ts = trimStates[item.id]
                                    // With no trim state the excerpt starts at 0; for example,
                                    // left 20 and right 180 give (20, 180), and no state with
                                    // duration 210 gives (0, 210).
                                    val excerptStart = ts?.leftValue ?: 0f
                                    // The excerpt ends at the right handle, falling back to the
                                    // end of the track when there is no trim state (callers read
                                    // it as the trim-out point, like the local-music screen's).
                                    val excerptEnd = ts?.rightValue ?: item.duration
                                    // When onAddMusic is null the button is still clickable but
                                    // does nothing.
                                    onAddMusic(item.filePath, excerptStart, excerptEnd, item.name)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

// ==================== 列表 Item ====================

/**
 * 历史音乐列表项
 */
@Composable
fun HistoryMusicItem(
    item: HistoryMusicBean,
    isExpanded: Boolean,
    isPlaying: Boolean,
    trimState: MusicTrimState?,
    waveformAmplitudes: List<Float>,
    onItemClick: () -> Unit,
    onPlayClick: () -> Unit,
    onTrimChange: (start: Float, end: Float) -> Unit,
    onTrimDragEnd: (Boolean) -> Unit,
    onAddClick: () -> Unit
) {
    // animateContentSize animates the height change when the bottom view is added or removed on
    // expand and collapse.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
    ) {
        // ── 主行（高度 64dp）────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .clickable(onClick = onItemClick)
                .padding(start = 20.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 封面 + 播放覆盖层
            Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                // The cover is loaded from coverUrl and clipped to a circle; the same local icon
                // is shown while loading and when loading fails.
                AsyncImage(
                    model = item.coverUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    placeholder = painterResource(R.drawable.ic_musicstore_local_normal),
                    error = painterResource(R.drawable.ic_musicstore_local_normal),
                )

                // The dimmed play/pause overlay exists only while the row is expanded. Its own
                // clickable sits inside the row's clickable, so a tap on the cover plays or pauses
                // instead of toggling expansion.
                if (isExpanded) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.3f))
                            .clickable(onClick = onPlayClick),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(
                                if (isPlaying) R.drawable.edit_ic_pause
                                else R.drawable.edit_ic_play
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(27.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            // 歌名 + 时长
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weighted children in a Row are measured last, so the author suffix gets its
                    // width first and the title takes what remains, ellipsised to one line.
                    Text(
                        text = item.name,
                        modifier = Modifier.weight(1f),
                        color = HistoryMusicItemTextColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // An empty author string shows no " - " suffix at all.
                    if (item.author.isNotEmpty()) {
                        Text(
                            text = " - ${item.author}",
                            color = HistoryMusicDurationColorNormal,
                            fontSize = 10.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                Spacer(modifier = Modifier.height(3.dp))
                // The full track duration in whole minutes and seconds, not the trimmed length.
                Text(
                    text = formatTime(item.duration),
                    color = HistoryMusicDurationColorNormal,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Spacer(modifier = Modifier.width(15.dp))

            // 添加按钮（展开时显示）
            if (isExpanded) {
                // The Add button is composed only when expanded and calls onAddClick, which passes
                // the current trim range to the caller.
                Box(
                    modifier = Modifier
                        .height(26.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(AddBtnBgColor)
                        .clickable(onClick = onAddClick)
                        .padding(horizontal = 13.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.add),
                        color = AddBtnTextColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // ── 展开区域：波形 + 双范围滑块 ────
        if (isExpanded) {
            // Trim callbacks are passed down unchanged; the bottom view turns single-handle moves
            // into (start, end) pairs.
            HistoryMusicBottomView(
                trimState = trimState,
                waveformAmplitudes = waveformAmplitudes,
                onTrimChange = onTrimChange,
                onTrimDragEnd = onTrimDragEnd
            )
        }
    }
}

/**
 * Stacks three time labels above a 42dp box that holds the blue track, the waveform over it and
 * the trim slider over both, all inset 22dp horizontally. Trim values are in the same seconds as
 * the labels, and with no trim state every label reads zero and no slider is drawn.
 */
@Composable
private fun HistoryMusicBottomView(
    trimState: MusicTrimState?,
    waveformAmplitudes: List<Float>,
    onTrimChange: (start: Float, end: Float) -> Unit,
    onTrimDragEnd: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 7.dp)
    ) {
        // 三段文字行：起点 / 当前进度 / 终点
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)) {
            // The left label shows the start handle, the centre label the playback progress and
            // the right label the end handle, each as minutes and tenths of seconds.
            Text(
                text = formatTimeWithDecimal(trimState?.leftValue ?: 0f),
                color = MusicTimeLabelGrayColor,
                fontSize = 10.sp
            )
            Spacer(modifier = Modifier.weight(1f))
            // The two weighted spacers keep the progress label centred between the handle labels
            // whatever their widths.
            Text(
                text = formatTimeWithDecimal(trimState?.progressValue ?: 0f),
                color = MusicTimeLabelCurrentColor,
                fontSize = 10.sp
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = formatTimeWithDecimal(trimState?.rightValue ?: 0f),
                color = MusicTimeLabelGrayColor,
                fontSize = 10.sp
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // 波形区域（42dp 高）
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)
            .height(42.dp)) {
            // 背景
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(MusicTrimSliderTrackColor)
            ) {
                // 波形
                if (waveformAmplitudes.isNotEmpty()) {
                    // The waveform is drawn only when samples exist; the blue rounded track is
                    // always drawn, so an unloaded waveform shows a plain bar.
                    MusicWaveformView(
                        samplePoints = waveformAmplitudes,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(25.dp)
                            .padding(horizontal = 4.dp)
                            .align(Alignment.Center)
                    )
                }
            }

            // The slider fills the whole 42dp box and sits on top of the waveform, so it receives
            // drags across the full track.
            if (trimState != null) {
                // The range runs from 0 to trimState.maxValue. Each handle change is paired with
                // the other handle's value from this composition, so a left drag sends (newLeft,
                // right). The drag-end flag is negated before it reaches onTrimDragEnd.
                TrimRangeSlider(
                    currentLeft = trimState.leftValue,
                    currentRight = trimState.rightValue,
                    currentPosition = trimState.progressValue,
                    minValue = 0f,
                    maxValue = trimState.maxValue,
                    onLeftChange = { onTrimChange(it, trimState.rightValue) },
                    onRightChange = { onTrimChange(trimState.leftValue, it) },
                    onDragEnd = { onTrimDragEnd(!it) },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

// 格式化时间
private fun formatTime(seconds: Float): String {
    // The value is truncated to whole seconds and negatives become 0; for example, 125.7 gives 125
    // and then "02:05", and -3 gives "00:00".
    val totalSeconds = seconds.toInt().coerceAtLeast(0)
    // Minutes are not capped at 59, so a value of 3725 seconds prints as "62:05".
    return "%02d:%02d".format(totalSeconds / 60, totalSeconds % 60)
}

/**
 * Clamps negatives to zero, then splits the value into whole minutes and the remaining seconds
 * with one decimal.
 */
private fun formatTimeWithDecimal(seconds: Float): String {
    val safeSec = seconds.coerceAtLeast(0f)
    // The seconds part is zero-padded to width 4; for example, 65.4 gives minute 1 and about 5.4
    // seconds, printed "01:05.4". String.format uses the default locale, so the decimal separator
    // follows it.
    return "%02d:%04.1f".format((safeSec / 60).toInt(), safeSec % 60)
}

// ==================== Preview ====================

@Preview(showBackground = true, backgroundColor = 0xFF1D1E2A)
@Composable
private fun PreviewMusicHistoryScreen() {
    // Sample entries for the preview; the second one has an author so the suffix is visible.
    val mockHistory = listOf(
        HistoryMusicBean(id = 1, name = "Summer Vibes", filePath = "/path/summer.mp3", duration = 180f),
        HistoryMusicBean(id = 2, name = "Night Drive", filePath = "/path/night.mp3", duration = 210f, author = "DJ Artist"),
    )
    FilmixTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MusicHistoryBgColor)
        ) {
            // The nav bar is rendered with the literal title rather than the string resource used
            // by the real screen.
            MusicNavBar(title = "History", onClose = {}, isBack = true, bgColor = MusicHistoryBgColor)
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                // Keys here are file paths, which are unique in the mock list. Only the second row
                // is expanded and playing, and every row receives the same trim state, which only
                // the expanded row draws.
                items(mockHistory.size, key = { mockHistory[it].filePath }) { index ->
                    HistoryMusicItem(
                        item = mockHistory[index],
                        isExpanded = index == 1,
                        isPlaying = index == 1,
                        trimState = MusicTrimState(musicId = 2, leftValue = 20f, rightValue = 180f, progressValue = 60f, maxValue = 210f),
                        waveformAmplitudes = emptyList(),
                        onItemClick = {},
                        onPlayClick = {},
                        onTrimChange = { _, _ -> },
                        onTrimDragEnd = {},
                        onAddClick = {}
                    )
                }
            }
        }
    }
}
