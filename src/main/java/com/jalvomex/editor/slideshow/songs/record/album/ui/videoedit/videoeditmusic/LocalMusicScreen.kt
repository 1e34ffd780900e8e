/*
 * Shows the device's audio files and previews, trims and returns a chosen one, after asking for
 * the audio read permission. On first composition the screen checks that permission and either
 * loads music through the view model or asks for it; the outcome drives `localMusicState`, which
 * selects a loading, empty, permission-denied or list view. Expansion, playback, trim ranges and
 * waveforms live in view model flows keyed by music id, and the rows only forward taps and drags
 * back as events. Add stops playback, then hands back the file path, trim bounds and title, or the
 * whole bean when no trim state exists. Leaving the screen also stops playback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlin.math.max

// 本地音乐页颜色常量
private val LocalMusicBgColor = Color(0xFF1A1A1A)             // 页面背景
private val LocalMusicDurationColor = Color(0xFFD1D1D1)       // 时长文字
private val LocalLoadingColor = Color(0xFF1092E4)             // 加载中颜色
private val LocalMusicItemTextColor = Color.White // 歌曲标题

// SectionHeader
private val LocalMusicSectionHeaderBgColor = Color(0xFF252525) // Section 背景
private val LocalMusicSectionHeaderTextColor = Color(0xFFB8B8B8) // Section 标题文字

// 底部添加按钮
private val AddBtnBgColor = Color(0xFFFFFFFF)      // 添加按钮背景（白色）
private val AddBtnTextColor = Color(0xFF1A1A1A)    // 添加按钮文字（深色）

// 波形时间标签
private val MusicTimeLabelGrayColor = Color(0xFF7D7D7D)    // 裁剪起止时间（灰色）
private val MusicTimeLabelCurrentColor = Color(0xFFD1D1D1) // 当前播放时间（浅灰）
/**
 * Also the fill of the whole waveform container, so the waveform bars and the trim slider are
 * drawn over this blue.
 */
private val MusicTrimSliderTrackColor = Color(0xFF1092E4)  // 波形条背景（蓝色）
/**
 * 本地音乐选择页面
 *
 * 显示设备上的本地音乐文件，支持播放预览、裁剪和添加
 *
 * @param viewModel 页面的 ViewModel
 * @param onBack 返回按钮回调
 * @param onSelectMusic 选择音乐回调
 * @param onAddMusic 添加音乐回调
 */
@SuppressLint("InlinedApi")
@Composable
fun LocalMusicScreen(
    viewModel: LocalMusicViewModel,
    onBack: () -> Unit,
    onSelectMusic: (LocalMusicBean) -> Unit,
    onAddMusic: ((String, Float, Float, String) -> Unit)? = null
) {
    // Used for the permission checks and for this app's package name in the settings intent.
    val context = LocalContext.current
    // Each view model flow becomes Compose state, so any emission recomposes the screen; the rows
    // then compare their own id against these values.
    val localMusicState by viewModel.localMusicState.collectAsState()
    val expandedMusicId by viewModel.expandedMusicId.collectAsState()
    val playingMusicId by viewModel.playingMusicId.collectAsState()
    // trimStates and waveformData are maps keyed by music id; a row with no entry gets a null trim
    // state or an empty waveform.
    val trimStates by viewModel.trimStates.collectAsState()
    val waveformData by viewModel.waveformData.collectAsState()

    // The dialog result is passed on whether granted or not; what a false flag leads to is decided
    // inside loadLocalMusic.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        viewModel.loadLocalMusic(isGranted)
    }

    // API 33 (TIRAMISU) and above read audio through READ_MEDIA_AUDIO, and older versions need
    // READ_EXTERNAL_STORAGE; the newer constant is only reached on new versions, hence the
    // InlinedApi suppression on the function.
    val audioPermission =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    // Returning from the app's system settings page rechecks the permission and loads music if it
    // is now granted.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The activity result itself is ignored and only the live permission check decides; if the
        // user came back without granting, nothing is loaded and the current view stays.
        if (ContextCompat.checkSelfPermission(
                context,
                audioPermission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.loadLocalMusic(true)
        }
    }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition; when the permission is already held, no dialog is shown.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(
                context,
                audioPermission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.loadLocalMusic(true)
        } else {
            permissionLauncher.launch(audioPermission)
        }
    }

    // Keyed on Unit, so the stop is registered once and fires when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // 离开页面时暂停播放
            viewModel.stopPlay()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalMusicBgColor)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 使用统一的导航栏组件
        MusicNavBar(
            title = stringResource(R.string.local_music),
            onClose = onBack,
            isBack = true,
            bgColor = LocalMusicBgColor
        )
        
        // Binding the state to a local val lets the Success branch smart-cast and read its two
        // lists.
        when (val state = localMusicState) {
            is LocalMusicUiState.Loading -> {
                // Fills the rest of the column under the nav bar and centers the spinner.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = LocalLoadingColor
                    )
                }
            }

            is LocalMusicUiState.Empty -> {
                // 没有本地音乐空状态
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    ) {
                        // An Unspecified tint keeps the drawable's own colors instead of tinting
                        // it with one color.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_music_itunes),
                            contentDescription = null,
                            tint = androidx.compose.ui.graphics.Color.Unspecified,
                            modifier = Modifier.size(67.dp)
                        )

                        Spacer(modifier = Modifier.height(20.dp))

                        Text(
                            text = stringResource(R.string.there_is_no_local_music),
                            fontSize = 17.sp,
                            color = Color(0xFFFA6400),
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(25.dp))

                        Text(
                            text = stringResource(R.string.there_is_no_music_in_the_local_library),
                            fontSize = 14.sp,
                            color = Color(0xFF333333),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.width(250.dp)
                        )
                    }
                }
            }

            is LocalMusicUiState.PermissionDenied -> {
                // 未授权状态：引导到系统设置
                LocalMusicPermissionView(
                    onOpenSettings = {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // A "package" URI with this app's package name opens the system
                            // details page for this app rather than a generic settings list.
                            data = Uri.fromParts("package", context.packageName, null)
                        }
                        settingsLauncher.launch(intent)
                    }
                )
            }

            is LocalMusicUiState.Success -> {
                // 分组后的列表
                val importedMusic = state.importedMusic
                val deviceMusic = state.deviceMusic

                // Both sections share one LazyColumn; a section's header and rows are added only
                // when its list is not empty.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // 第一个 Section：下载音乐（如果有数据）
                    if (importedMusic.isNotEmpty()) {
                        // Header for the imported list, shown only when that list has items.
                        item { LocalMusicSectionHeader(title = stringResource(R.string.downloaded)) }

                        // Keys are prefixed "imported_" and "device_" so that the same id in both
                        // lists still gives distinct keys; LazyColumn throws on duplicate keys.
                        items(
                            count = importedMusic.size,
                            key = { index -> "imported_${importedMusic[index].id}" }
                        ) { index ->
                            val music = importedMusic[index]
                            // expandedMusicId and playingMusicId each hold a single id, so at most
                            // one row is expanded and one is playing at any time.
                            val isExpanded = expandedMusicId == music.id
                            val isPlaying = playingMusicId == music.id
                            val trimState = trimStates[music.id]
                            // With no waveform yet, the bottom view draws just the blue track,
                            // with the slider on top when a trim state exists.
                            val waveform = waveformData[music.id] ?: emptyList()

                            LocalMusicItem(
                                bean = music,
                                isExpanded = isExpanded,
                                isPlaying = isPlaying,
                                state = trimState,
                                list = waveform,
                                onClick = {
                                    viewModel.toggleExpand(music.id)
                                },
                                onPlayClick = {
                                    // 播放/暂停
                                    viewModel.togglePlay(music.id)
                                },
                                onTrimChange = { start, end ->
                                    viewModel.updateTrimValues(music.id, start, end)
                                },
                                onTrimDragChange = { isRightHandle ->
                                    viewModel.onTrimDragEnd(music.id, isRightHandle)
                                },
                                onAddClick = {
                                    // 停止播放后回传所选音乐
                                    viewModel.stopPlay()
                                    if (onAddMusic != null && trimState != null) {
                                        // trimState is the value read when this row was composed;
                                        // for a state with left 10 and right 60, this calls
                                        // onAddMusic(filePath, 10f, 60f, title). If there is no
                                        // callback or no trim state, the whole bean goes to
                                        // onSelectMusic instead.
                                        onAddMusic(music.filePath, trimState.leftValue, trimState.rightValue, music.title)
                                    } else {
                                        onSelectMusic(music)
                                    }
                                }
                            )
                        }
                    }

                    // 第二个 Section：本地音乐（如果有数据）
                    if (deviceMusic.isNotEmpty()) {
                        // Reuses the same string as the nav bar title.
                        item { LocalMusicSectionHeader(title = stringResource(R.string.local_music)) }

                        // Same wiring as the imported rows; a change to one branch has to be
                        // mirrored in the other to keep both sections alike.
                        items(
                            count = deviceMusic.size,
                            key = { index -> "device_${deviceMusic[index].id}" }
                        ) { index ->
                            val music = deviceMusic[index]
                            val isExpanded = expandedMusicId == music.id
                            val isPlaying = playingMusicId == music.id
                            val trimState = trimStates[music.id]
                            val waveform = waveformData[music.id] ?: emptyList()

                            LocalMusicItem(
                                bean = music,
                                isExpanded = isExpanded,
                                isPlaying = isPlaying,
                                state = trimState,
                                list = waveform,
                                onClick = {
                                    viewModel.toggleExpand(music.id)
                                },
                                onPlayClick = {
                                    viewModel.togglePlay(music.id)
                                },
                                onTrimChange = { start, end ->
                                    viewModel.updateTrimValues(music.id, start, end)
                                },
                                onTrimDragChange = { isRightHandle ->
                                    viewModel.onTrimDragEnd(music.id, isRightHandle)
                                },
                                onAddClick = {
                                    viewModel.stopPlay()
                                    if (onAddMusic != null && trimState != null) {
                                        // Playback has already been stopped above before either
                                        // callback runs, as in the imported branch.
                                        onAddMusic(music.filePath, trimState.leftValue, trimState.rightValue, music.title)
                                    } else {
                                        onSelectMusic(music)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }


}

/**
 * Centered text plus a gradient Settings button; tapping the button only calls onOpenSettings, and
 * the caller decides what happens next.
 */
@Composable
private fun LocalMusicPermissionView(
    onOpenSettings: () -> Unit
) {
    // Two stops for a left-to-right horizontal gradient, purple to orange-red.
    val buttonGradient = listOf(
        Color(0xFF764BFF),  // 紫色
        Color(0xFFFF644F)   // 橙红色
    )
    
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 20.dp)
        ) {
            // Larger title line above the dimmer explanation text.
            Text(
                text = stringResource(R.string.filmix_needs_your_approval),
                fontSize = 19.sp,
                color = Color(0xFFDADADA),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(15.dp))

            Text(
                text = stringResource(R.string.please_authorize_filmix_to_access_your_local_music),
                fontSize = 13.sp,
                color = Color(0xFFBCBCBC).copy(alpha = 0.5f), // 50% 透明度
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 34.dp)
            )

            Spacer(modifier = Modifier.height(53.dp))

            // 设置按钮：渐变圆角背景
            Box(
                modifier = Modifier
                    .width(223.dp)
                    .height(43.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Brush.horizontalGradient(buttonGradient))
                    .clickable { onOpenSettings() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.settings),
                    fontSize = 19.sp,
                    color = Color(0xFFEFEFEF),
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Section 标题组件
 * 显示分组标题（如"下载音乐"、"本地音乐"）
 */
@Composable
private fun LocalMusicSectionHeader(
    title: String
) {
    // A full-width bar with its own background, so it stands apart from the rows in the list.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(LocalMusicSectionHeaderBgColor)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = title,
            fontSize = 17.sp,
            color = LocalMusicSectionHeaderTextColor,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A stateless row: when collapsed it shows the cover, title and duration; when expanded it
 * overlays play/pause on the cover, swaps the duration for an Add button and appends the waveform
 * and trim view. animateContentSize animates the height change as the bottom view appears or
 * disappears.
 */
@Composable
private fun LocalMusicItem(
    bean: LocalMusicBean,
    isExpanded: Boolean,
    isPlaying: Boolean,
    state: LocalMusicTrimState?,
    list: List<Float>,
    onClick: () -> Unit,
    onPlayClick: () -> Unit,
    onTrimChange: (start: Float, end: Float) -> Unit,
    onTrimDragChange: (isRightHandle: Boolean) -> Unit,
    onAddClick: () -> Unit
) {
    Column(modifier = Modifier 
        .fillMaxWidth()
        .animateContentSize()) {
        // Tapping anywhere on the 64dp row toggles expansion through onClick.
        Row(modifier = Modifier 
            .fillMaxWidth()
            .height(64.dp)
            .clickable { onClick() }
            .padding(start = 20.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cover and the expanded overlay are stacked in one 40dp circle; the overlay's own
            // clickable takes taps over the cover, so play/pause does not also toggle the row.
            Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                // 专辑封面图
                AsyncImage(
                    model = bean.albumArt,
                    modifier = Modifier 
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentDescription = null,
                    placeholder = painterResource(com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_musicstore_local_normal),
                    error = painterResource(com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_musicstore_local_normal)
                )

                // 选中状态的播放/暂停按钮
                if (isExpanded) {
                    Box(modifier = Modifier 
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.3f))
                        .clickable { onPlayClick() }, 
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon follows isPlaying: pause while this row plays, play otherwise.
                        Icon(painter = painterResource(if (isPlaying) com.jalvomex.editor.slideshow.songs.record.album.R.drawable.edit_ic_pause else com.jalvomex.editor.slideshow.songs.record.album.R.drawable.edit_ic_play), contentDescription = null, modifier = Modifier.size(27.dp), tint = Color.Unspecified)
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the title all the width left after the fixed parts, so long titles
            // end with an ellipsis on one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = bean.title, fontSize = 14.sp, color = LocalMusicItemTextColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }

            Spacer(modifier = Modifier.width(10.dp))

            // 选中状态的添加按钮
            if (isExpanded) {
                // Add replaces the duration only while expanded, so a song can only be added after
                // its row is opened.
                Box(modifier = Modifier 
                    .height(26.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(AddBtnBgColor)
                    .clickable { onAddClick() }
                    .padding(horizontal = 13.dp), contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.add),
                        fontSize = 14.sp,
                        color = AddBtnTextColor,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            } else {
                // Duration is in milliseconds and is cut to whole seconds: 185999 gives 185, shown
                // as "03:05". %02d is only a minimum width, so 100 minutes or more shows three
                // digits.
                val totalSeconds = (bean.duration / 1000).toInt()
                Text(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60), fontSize = 11.sp, color = LocalMusicDurationColor)
            }
        }

        // 展开状态的波形 + 滑块
        if (isExpanded) { LocalMusicBottomView(state, list, onTrimChange, onTrimDragChange) }
    }
}

/**
 * Three time labels (trim start, playback position, trim end) sit above a 42dp track that holds
 * the waveform, with the trim slider on top. A null state shows 00:00.0 in every label and no
 * slider.
 */
@Composable
private fun LocalMusicBottomView(
    state: LocalMusicTrimState?,
    list: List<Float>,
    onTrimChange: (Float, Float) -> Unit,
    onTrimDragChange: (Boolean) -> Unit
) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 7.dp)) {
        // 三个时间标签（左、中、右）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = formatTimeWithDecimal(state?.leftValue ?: 0f),
                fontSize = 10.sp,
                color = MusicTimeLabelGrayColor
            )

            // The two equal-weight spacers put the position label midway between the two trim
            // labels.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = formatTimeWithDecimal(state?.progressValue ?: 0f),
                fontSize = 10.sp,
                color = MusicTimeLabelCurrentColor
            )

            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = formatTimeWithDecimal(state?.rightValue ?: 0f),
                fontSize = 10.sp,
                color = MusicTimeLabelGrayColor
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // 波形区域（带背景、圆角、波形条和裁剪滑块）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp)
                .height(42.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // 1. 容器背景（整个裁剪范围）
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(MusicTrimSliderTrackColor),
                contentAlignment = Alignment.TopStart
            ) {
                // 2. 波形条（如果有数据）
                if (list.isNotEmpty()) {
                    // The waveform is 25dp tall and centered vertically in the 42dp track, with
                    // 4dp of padding on each side.
                    MusicWaveformView(
                        samplePoints = list,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(25.dp)
                            .padding(horizontal = 4.dp) // 容器内边距
                            .align(Alignment.Center)
                    )
                }
            }

            // 3. 裁剪滑块（透明背景，只显示边框和指示）
            if (state != null) {
                // Each handle sends its new value paired with the other handle's value from state,
                // so updateTrimValues always gets a full start and end range.
                TrimRangeSlider(
                    minValue = 0f,
                    maxValue = state.maxValue,
                    currentLeft = state.leftValue,
                    currentRight = state.rightValue,
                    currentPosition = state.progressValue,
                    onLeftChange = { left -> onTrimChange(left, state.rightValue) },
                    onRightChange = { right -> onTrimChange(state.leftValue, right) },
                    // The slider reports whether the left handle was dragged; callers take the right-handle flag.
                    onDragEnd = { onTrimDragChange(!it) },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * Formats seconds as mm:ss.s: negatives clamp to 0, minutes are the whole part of seconds/60, and
 * the remainder is padded to four characters with one decimal. For example, 65.5 gives m=1, s=5.5
 * and shows "01:05.5".
 */
private fun formatTimeWithDecimal(seconds: Float): String {
    val safe = max(seconds, 0f)
    val m = (safe / 60.0f).toInt()
    val s = (safe % 60.0f)
    return String.format("%02d:%04.1f", m, s)
}

/**
 * Shows the permission view inside the app theme with a no-op callback.
 */
@Preview(name = "空状态", showBackground = true)
@Composable
private fun PreviewLocalMusicEmpty() {
    FilmixTheme {
        LocalMusicPermissionView(
            onOpenSettings = {}
        )
    }
}

/**
 * Rebuilds the list layout from mock data without a view model, so rows can be previewed in both
 * the collapsed and expanded states.
 */
@Preview(name = "本地音乐 - 有数据", showBackground = true)
@Composable
private fun PreviewLocalMusicScreen() {
    // Mock 数据
    val mockImportedMusic = listOf(
        LocalMusicBean(
            id = 1L,
            title = "Downloaded Song",
            artist = "Artist A",
            duration = 180000L,
            filePath = "/path/downloaded.mp3",
            isImported = true
        )
    )

    // Two device songs, one with a long title to check single-line ellipsis in the row.
    val mockDeviceMusic = listOf(
        LocalMusicBean(
            id = 2L,
            title = "Local Track 1",
            artist = "Artist B",
            duration = 240000L,
            filePath = "/path/local1.mp3"
        ),
        LocalMusicBean(
            id = 3L,
            title = "Local Track 2 - Very Long Title That Should Be Truncated",
            artist = "Artist C",
            duration = 300000L,
            filePath = "/path/local2.mp3"
        )
    )

    // Mock 波形数据（100个随机振幅值）
    val mockWaveform = List(100) { Math.random().toFloat() * 0.6f + 0.2f }

    // Mock 裁剪状态
    val mockTrimState = LocalMusicTrimState(
        musicId = 1L,
        maxValue = 180f,
        leftValue = 10f,
        rightValue = 60f,
        progressValue = 25f
    )

    // The first imported song is both expanded and playing, so its row shows the pause icon, Add
    // and the trim view.
    FilmixTheme {
        // 预览中展开并播放第一首下载音乐
        val expandedMusicId = 1L
        val playingMusicId = 1L

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalMusicBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部导航栏
            MusicNavBar(
                title = "Local Music",
                onClose = {},
                isBack = true,
                bgColor = LocalMusicBgColor
            )

            // 列表内容
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Imported Music Section
                item {
                    // Fixed titles stand in for the string resources used by the real screen.
                    LocalMusicSectionHeader(title = "下载音乐")
                }

                items(
                    count = mockImportedMusic.size,
                    key = { index -> "imported_${mockImportedMusic[index].id}" }
                ) { index ->
                    val music = mockImportedMusic[index]
                    LocalMusicItem(
                        bean = music,
                        isExpanded = expandedMusicId == music.id,
                        isPlaying = playingMusicId == music.id,
                        state = mockTrimState,
                        list = mockWaveform,
                        onClick = {},
                        onPlayClick = {},
                        onTrimChange = { _, _ -> },
                        onTrimDragChange = {},
                        onAddClick = {}
                    )
                }

                // Local Music Section
                item {
                    LocalMusicSectionHeader(title = "本地音乐")
                }

                items(
                    count = mockDeviceMusic.size,
                    key = { index -> "device_${mockDeviceMusic[index].id}" }
                ) { index ->
                    val music = mockDeviceMusic[index]
                    // Device rows stay collapsed with no trim state or waveform, showing the plain
                    // row with a duration.
                    LocalMusicItem(
                        bean = music,
                        isExpanded = false,
                        isPlaying = false,
                        state = null,
                        list = emptyList(),
                        onClick = {},
                        onPlayClick = {},
                        onTrimChange = { _, _ -> },
                        onTrimDragChange = {},
                        onAddClick = {}
                    )
                }
            }
        }
    }
}
