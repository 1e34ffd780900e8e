package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.CommonAlertDialog
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.TaskButton
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.ToastHUD
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.ReportCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.ShareComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.ShareMediaType
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.VideoShareActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.HomeBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioMenuDeleteColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.TabSelectedColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.TabUnselectedColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer.VideoPlayerActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditActivity
import java.io.File
import kotlinx.coroutines.launch

/**
 * The STUDIO tab: AI videos and AI music (AI works), exported videos and drafts (video editor),
 * with selection mode, the item menus and the pages the view model's events open.
 * [onShowNoVideoChange] reports selection mode, during which the studio's own delete bar replaces
 * the main navigation bar.
 */
@Composable
fun StudioScreen(
    onSettingClick: () -> Unit,
    onPremiumClick: () -> Unit,
    onGoHomeClick: () -> Unit,
    onShowNoVideoChange: (Boolean) -> Unit,
    viewModel: StudioViewModel = viewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mainTab by viewModel.currentMainTab.collectAsState()
    val subTab by viewModel.currentSubTab.collectAsState()
    val isSelectionMode by viewModel.isSelectionMode.collectAsState()
    val isSelectAll by viewModel.isSelectAll.collectAsState()
    val selectedCount by viewModel.selectedCount.collectAsState()
    val points by viewModel.points.collectAsState()
    val taskState by viewModel.taskState.collectAsState()
    val hasClaimableTask by viewModel.hasClaimableTask.collectAsState()
    val toastMessage = remember { mutableStateOf<String?>(null) }

    // Starts the live AI queries once per view model (until their first answer the AI list is
    // loading); later resumes refresh the non-live lists, the balance and the red point.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> if (viewModel.aiVideoIsLoading.value) {
                    viewModel.loadData()
                } else {
                    viewModel.refreshTimelineData(); viewModel.loadPointsData(); viewModel.checkAndUpdateRedPoint()
                }
                Lifecycle.Event.ON_STOP -> viewModel.stopPlayMusic()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    LaunchedEffect(isSelectionMode) { onShowNoVideoChange(isSelectionMode) }
    // The paging flag is computed for the sub tab shown at load time, so the editor lists reload
    // when their tab is opened.
    LaunchedEffect(subTab) {
        if (subTab == StudioSubTab.MY_VIDEO || subTab == StudioSubTab.TIMELINE_DRAFT) viewModel.refreshTimelineData()
    }

    StudioEventHandlers(viewModel, context)

    Column(Modifier.fillMaxSize().background(HomeBgColor).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.ic_studio_vip_title), "Studio", Modifier.weight(1f).size(24.dp), alignment = Alignment.CenterStart)
            TaskButton(taskState, hasClaimableTask, onPremiumClick)
            Row(Modifier.padding(horizontal = 8.dp).clickable(onClick = onPremiumClick), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.ic_studio_vip_point), null, Modifier.size(20.dp))
                Text(points.toString(), color = Color.White, fontSize = 14.sp)
            }
            Text(
                if (isSelectionMode) stringResource(R.string.cancel) else "Select",
                color = Color.White, fontSize = 14.sp,
                modifier = Modifier.clickable { viewModel.toggleSelectionMode() }.padding(8.dp)
            )
            Text(stringResource(R.string.settings), color = Color.White, fontSize = 14.sp, modifier = Modifier.clickable(onClick = onSettingClick).padding(8.dp))
        }
        TabRowOf(StudioMainTab.entries.map { it to it.displayName }, mainTab, 18) { viewModel.switchMainTab(it) }
        TabRowOf(mainTab.subTabs.map { it to it.displayName }, subTab, 14) { viewModel.switchSubTab(it) }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (subTab) {
                StudioSubTab.AI_VIDEO -> AiVideoTab(viewModel, isSelectionMode, onGoHomeClick)
                StudioSubTab.AI_MUSIC -> AiMusicTab(viewModel, isSelectionMode, onGoHomeClick)
                StudioSubTab.MY_VIDEO, StudioSubTab.TIMELINE_DRAFT -> TimelineTab(viewModel, subTab, isSelectionMode, onGoHomeClick)
            }
        }
        if (isSelectionMode) {
            Row(Modifier.fillMaxWidth().background(Color(0xFF1C1C1E)).padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    stringResource(R.string.select_all) + if (isSelectAll) " ✓" else "",
                    color = Color.White, modifier = Modifier.clickable { viewModel.toggleSelectAll() }
                )
                Text(
                    stringResource(R.string.delete) + " ($selectedCount)",
                    color = if (selectedCount > 0) StudioMenuDeleteColor else Color.Gray,
                    modifier = Modifier.clickable(enabled = selectedCount > 0) { viewModel.showDeleteConfirmDialog() }
                )
            }
        }
    }
    StudioDialogs(viewModel)
    ToastHUD(isShown = toastMessage.value != null, text = toastMessage.value ?: "", onDismiss = { toastMessage.value = null })
    // The save-music picker writes the chosen file once the user has picked a place.
    val saveMusic by viewModel.saveMusicEvent.collectAsState()
    val savedText = stringResource(R.string.saved)
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("audio/mpeg")) { uri ->
        val source = saveMusic?.first
        if (uri != null && source != null) {
            scope.launch { saveMusicAndShowResult(savedText, "Save failed", viewModel, source, context, uri, toastMessage) }
        } else viewModel.clearSaveMusicEvent()
    }
    LaunchedEffect(saveMusic) { saveMusic?.let { saveLauncher.launch(it.second) } }
}

@Composable
private fun <T> TabRowOf(tabs: List<Pair<T, String>>, selected: T, fontSize: Int, onSelect: (T) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        tabs.forEach { (tab, label) ->
            Text(
                label, fontSize = fontSize.sp,
                color = if (tab == selected) TabSelectedColor else TabUnselectedColor,
                fontWeight = if (tab == selected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.clickable { onSelect(tab) }.padding(end = 20.dp, top = 6.dp, bottom = 6.dp)
            )
        }
    }
}

/** Shown when a tab has no items: a hint and a button back to the home tab. */
@Composable
private fun StudioEmpty(tipsRes: Int, onGoHomeClick: () -> Unit) {
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Image(painterResource(tipsRes), "Nothing here yet", Modifier.size(120.dp))
        Text(
            "Create now", color = Color.White,
            modifier = Modifier.padding(16.dp).clip(RoundedCornerShape(20.dp)).background(TabSelectedColor)
                .clickable(onClick = onGoHomeClick).padding(horizontal = 24.dp, vertical = 10.dp)
        )
    }
}

@Composable
private fun AiVideoTab(viewModel: StudioViewModel, isSelectionMode: Boolean, onGoHomeClick: () -> Unit) {
    val items = viewModel.aiVideoList.collectAsState().value // one list for the cells and the grid's count and keys
    val loading by viewModel.aiVideoIsLoading.collectAsState()
    val selectedIds by viewModel.selectedAiVideoIds.collectAsState()
    if (items.isEmpty()) {
        if (!loading) StudioEmpty(R.drawable.ic_studio_tips_video, onGoHomeClick)
        return
    }
    val content = AiVideoGridItemContent(
        items, isSelectionMode, selectedIds,
        onItemClick = { if (isSelectionMode) { if (it.status != AiVideoStatus.PROCESSING) viewModel.toggleAiVideoSelection(it) } else viewModel.onAiVideoClick(it) },
        onDeleteClick = { viewModel.deleteAiVideo(it) },
        onRetryClick = { viewModel.onAiVideoRetryClick(it) },
    )
    LazyVerticalStaggeredGrid(StaggeredGridCells.Fixed(2), Modifier.fillMaxSize().padding(8.dp)) {
        items(items.size, key = { items[it].id }) { index -> Box(Modifier.padding(4.dp)) { content(this@items, index) } }
    }
}

@Composable
private fun AiMusicTab(viewModel: StudioViewModel, isSelectionMode: Boolean, onGoHomeClick: () -> Unit) {
    val items = viewModel.aiMusicList.collectAsState().value // one list for the rows and the list's count and keys
    val loading by viewModel.aiMusicIsLoading.collectAsState()
    val selectedIds by viewModel.selectedAiMusicIds.collectAsState()
    val playingId by viewModel.currentPlayingMusicId.collectAsState()
    val isPlaying by viewModel.isMusicPlaying.collectAsState()
    val progress by viewModel.currentPlayProgress.collectAsState()
    val duration by viewModel.currentPlayDuration.collectAsState()
    if (items.isEmpty()) {
        if (!loading) StudioEmpty(R.drawable.ic_studio_tips_video, onGoHomeClick)
        return
    }
    val rows = AiMusicListItemContent(
        items, playingId, isSelectionMode, selectedIds, isPlaying, progress, duration,
        onItemClick = { if (isSelectionMode) { if (it.status != AiMusicStatus.PROCESSING) viewModel.toggleAiMusicSelection(it) } else viewModel.onAiMusicClick(it) },
        onMoreClick = { music, offset -> viewModel.onAiMusicMoreClick(music, offset) },
        onRetryClick = { viewModel.onAiMusicRetryClick(it) },
        onSliderDragStart = viewModel::onSliderDragStart,
        onSliderValueChange = viewModel::onSliderValueChange,
        onSliderDragEnd = viewModel::onSliderDragEnd,
    )
    LazyColumn(Modifier.fillMaxSize()) {
        items(items.size, key = { items[it].id }, itemContent = rows.content)
    }
}

@Composable
private fun TimelineTab(viewModel: StudioViewModel, subTab: StudioSubTab, isSelectionMode: Boolean, onGoHomeClick: () -> Unit) {
    val context = LocalContext.current
    val items by (if (subTab == StudioSubTab.MY_VIDEO) viewModel.myVideoList else viewModel.myDraftList).collectAsState()
    val loading by viewModel.isTimelineLoading.collectAsState()
    val hasMore by viewModel.hasMoreTimelineData.collectAsState()
    val selectedIds by viewModel.selectedTimelineIds.collectAsState()
    // The item menu is its own activity; its result code names the chosen action.
    val menuLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val item = viewModel.selectedTimelineForMenu.value
        if (item == null || result.resultCode == Activity.RESULT_CANCELED) {
            viewModel.dismissTimelineMenu()
            return@rememberLauncherForActivityResult
        }
        when (result.resultCode) {
            TimelineMenuActivity.RESULT_SHARE -> viewModel.shareExportedVideo(item)
            TimelineMenuActivity.RESULT_RENAME -> viewModel.showRenameTimelineDialog(item)
            TimelineMenuActivity.RESULT_DUPLICATE -> viewModel.duplicateDraftVideo(item)
            TimelineMenuActivity.RESULT_DELETE ->
                if (item.type == TimelineEditStudioType.DRAFT) viewModel.deleteDraftVideoWithConfirm(item)
                else viewModel.deleteExportedVideoWithConfirm(item)
        }
    }
    val showMenu by viewModel.showTimelineMenu.collectAsState()
    LaunchedEffect(showMenu) {
        val item = viewModel.selectedTimelineForMenu.value
        if (showMenu && item != null) {
            menuLauncher.launch(
                if (item.type == TimelineEditStudioType.DRAFT) TimelineMenuActivity.showDraftMenu(context, item.id, item.title)
                else TimelineMenuActivity.showExportedMenu(context, item.id, item.title, item.assetUrl ?: "")
            )
        }
    }
    if (items.isEmpty()) {
        if (!loading) StudioEmpty(if (subTab == StudioSubTab.MY_VIDEO) R.drawable.ic_studio_tips_video else R.drawable.ic_studio_tips_drafts, onGoHomeClick)
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(items.size, key = { items[it].id }) { index ->
            val item = items[index]
            TimelineItemRow(
                item, isSelectionMode, item.id in selectedIds,
                onClick = { if (isSelectionMode) viewModel.toggleTimelineSelection(item) else viewModel.onTimelineItemClick(item) },
                onMoreClick = { viewModel.onTimelineItemMoreClick(item) },
            )
        }
        loadMoreFooter(hasMore, items.size, loading) { viewModel.loadMoreTimelineData() }
    }
}

/** Asks for the next page once the end of the list is composed and no page load is running. */
private fun LazyListScope.loadMoreFooter(hasMore: Boolean, size: Int, loading: Boolean, onLoadMore: () -> Unit) {
    if (!hasMore) return
    item(key = "load_more_$size") {
        LaunchedEffect(size, loading) { if (!loading) onLoadMore() }
        Spacer(Modifier.size(1.dp))
    }
}

@Composable
private fun TimelineItemRow(
    item: TimelineEditStudioItem,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onMoreClick: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (isSelectionMode) SelectMark(isSelected)
        Box(Modifier.size(64.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF2C2C2E))) {
            AsyncImage(item.thumbnailPath, null, Modifier.size(64.dp), contentScale = ContentScale.Crop)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, color = Color.White, fontSize = 15.sp)
            Text(item.duration, color = Color.Gray, fontSize = 12.sp)
        }
        if (!isSelectionMode) {
            Image(painterResource(R.drawable.ic_aivideo_more_nor), "More", Modifier.size(32.dp).clickable(onClick = onMoreClick))
        }
    }
}

/** Menus and dialogs drawn over the studio: AI music menu, rename, delete confirm, limit alert, report. */
@Composable
private fun StudioDialogs(viewModel: StudioViewModel) {
    val music by viewModel.selectedAiMusicForMenu.collectAsState()
    val showMusicMenu by viewModel.showAiMusicMenu.collectAsState()
    val anchor by viewModel.aiMusicMenuAnchorOffset.collectAsState()
    AiMusicMenuPopup(
        visible = showMusicMenu && music != null, offset = anchor,
        onDismiss = viewModel::dismissAiMusicMenu,
        onSave = { music?.let(viewModel::saveAiMusicToLocal) },
        onReEdit = { music?.let(viewModel::reEditAiMusic) },
        onShare = { music?.let(viewModel::shareAiMusic) },
        onRename = { music?.let(viewModel::showRenameAiMusicDialog) },
        onReport = { music?.let(viewModel::reportAiMusic) },
        onDelete = { music?.let(viewModel::deleteAiMusicWithConfirm) },
    )
    val showRename by viewModel.showRenameDialog.collectAsState()
    val renameTitle by viewModel.renameTitle.collectAsState()
    val originalTitle by viewModel.originalRenameTitle.collectAsState()
    RenameDialog(showRename, renameTitle, originalTitle, viewModel::updateRenameTitle, viewModel::confirmRenameAiMusic, viewModel::dismissRenameDialog)
    val showTimelineRename by viewModel.showTimelineRenameDialog.collectAsState()
    val timelineTitle by viewModel.timelineRenameTitle.collectAsState()
    val originalTimelineTitle by viewModel.originalTimelineRenameTitle.collectAsState()
    RenameDialog(
        showTimelineRename, timelineTitle, originalTimelineTitle, viewModel::updateTimelineRenameTitle,
        viewModel::confirmRenameTimeline, viewModel::dismissTimelineRenameDialog
    )
    val showDelete by viewModel.showDeleteDialog.collectAsState()
    CommonAlertDialog(
        isShown = showDelete,
        title = stringResource(R.string.delete),
        message = stringResource(R.string.are_you_sure),
        confirmText = stringResource(R.string.confirm),
        cancelText = stringResource(R.string.cancel),
        onConfirm = { viewModel.deleteSelectedItems(); viewModel.dismissDeleteDialog() },
        onCancel = viewModel::dismissDeleteDialog,
    )
    val showLimit by viewModel.showConcurrentLimitAlert.collectAsState()
    val maxCount by viewModel.concurrentLimitMaxCount.collectAsState()
    CommonAlertDialog(
        isShown = showLimit,
        title = "Too many tasks",
        message = "At most $maxCount AI video tasks can run at the same time.",
        confirmText = stringResource(R.string.ok),
        cancelText = stringResource(R.string.cancel),
        onConfirm = viewModel::dismissConcurrentLimitAlert,
        onCancel = viewModel::dismissConcurrentLimitAlert,
    )
    val showReport by viewModel.showReportCard.collectAsState()
    val reportPath by viewModel.reportMusicPath.collectAsState()
    if (showReport) {
        ReportCard(musicLocalPath = reportPath, type = ReportComeInType.AI_MUSIC_EXPORT, onDismiss = viewModel::dismissReportCard)
    }
}

/** Opens the pages and share sheets that the view model's one-shot events ask for. */
@Composable
private fun StudioEventHandlers(viewModel: StudioViewModel, context: Context) {
    val editDraft by viewModel.editDraftEvent.collectAsState()
    LaunchedEffect(editDraft) {
        editDraft?.let {
            context.startActivity(VideoEditActivity.newIntentFromDraft(context, it))
            viewModel.clearEditDraftEvent()
        }
    }
    val playVideo by viewModel.playVideoEvent.collectAsState()
    LaunchedEffect(playVideo) {
        playVideo?.let {
            context.startActivity(VideoPlayerActivity.newIntent(context, Uri.fromFile(File(it))))
            viewModel.clearPlayVideoEvent()
        }
    }
    val shareVideo by viewModel.shareVideoEvent.collectAsState()
    LaunchedEffect(shareVideo) {
        shareVideo?.let {
            shareFile(context, it.first, "video/*")
            viewModel.clearShareVideoEvent()
        }
    }
    val shareMusic by viewModel.shareMusicEvent.collectAsState()
    LaunchedEffect(shareMusic) {
        shareMusic?.let {
            shareFile(context, it.first, "audio/*")
            viewModel.clearShareMusicEvent()
        }
    }
    val reEdit by viewModel.reEditMusicEvent.collectAsState()
    LaunchedEffect(reEdit) {
        reEdit?.let {
            AiMusicActivity.startActivity(context, AiMusicActivity.ENTER_TYPE_STUDIO, it)
            viewModel.clearReEditMusicEvent()
        }
    }
    val exportPage by viewModel.openExportPageEvent.collectAsState()
    LaunchedEffect(exportPage) {
        exportPage?.let {
            MagicFxExportActivity.startActivity(context, it)
            viewModel.clearOpenExportPageEvent()
        }
    }
    val sharePage by viewModel.openSharePageEvent.collectAsState()
    LaunchedEffect(sharePage) {
        sharePage?.let {
            VideoShareActivity.startActivity(context, it.first, it.second, ShareMediaType.VIDEO, ShareComeInType.STUDIO)
            viewModel.clearOpenSharePageEvent()
        }
    }
}

/** Shares one local file through the system chooser, via the app's FileProvider. */
private fun shareFile(context: Context, path: String, mimeType: String) {
    val file = File(path)
    if (!file.exists()) return
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, null))
}
