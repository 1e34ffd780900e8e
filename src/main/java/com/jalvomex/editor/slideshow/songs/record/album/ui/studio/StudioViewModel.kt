/*
 * Holds the state behind the studio screen, which lists AI videos, AI music, exported videos and
 * drafts. It turns taps on those lists into database writes, audio playback and one-shot
 * navigation events. Screens read the public StateFlows, and helpers that are handed this
 * ViewModel write the internal backing flows. The AI lists are fed by database flows collected in
 * viewModelScope. Exported videos and drafts are loaded in pages of timelinePageSize and are
 * edited in memory after deletes and renames. Selection, menus and delete dialogs act on the
 * current sub tab, so tab switches clear selection and stop playback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Application
import android.media.MediaPlayer
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.SignInCompletedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.StopStudioMusicEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.StudioRedPointEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsTaskState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.VideoUtil
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * 工作室页的 ViewModel
 * 管理页面状态和业务逻辑
 * 订阅数据库变化，实时更新列表
 */
class StudioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Internal so that helpers which receive this ViewModel as an argument can reach the same
     * database instance.
     */
    internal val db = AppDatabase.getInstance(application)

    // ================== Event Bus ==================

    init {
        // Subscriber methods can be called from here until onCleared unregisters; EventBus keeps a
        // reference to every registered subscriber, so that call must stay paired with this one.
        EventBus.getDefault().register(this)
    }

    // ================== UI State ==================

    private val _uiState = MutableStateFlow<StudioUiState>(StudioUiState.Empty)
    val uiState: StateFlow<StudioUiState> = _uiState.asStateFlow()

    // ================== Main Tab State ==================

    private val _currentMainTab = MutableStateFlow(StudioMainTab.AI_WORKS)
    /**
     * The default main tab matches the default sub tab AI_VIDEO, which belongs to AI_WORKS.
     */
    val currentMainTab: StateFlow<StudioMainTab> = _currentMainTab.asStateFlow()

    // ================== Sub Tab State ==================

    private val _currentSubTab = MutableStateFlow(StudioSubTab.AI_VIDEO)
    /**
     * The current sub tab always belongs to the current main tab, because both switch methods set
     * the two flows together.
     */
    val currentSubTab: StateFlow<StudioSubTab> = _currentSubTab.asStateFlow()

    /**
     * 记住主Tab选中的子Tab
     */
    private var aiWorkSelectSubTab: StudioSubTab = StudioSubTab.AI_VIDEO
    /**
     * Each main tab remembers its own last sub tab. For example, pick TIMELINE_DRAFT under
     * VIDEO_EDITOR, switch to AI_WORKS, then switch back: the screen returns to TIMELINE_DRAFT,
     * not to MY_VIDEO.
     */
    private var videoEditorSelectSubTab: StudioSubTab = StudioSubTab.MY_VIDEO

    // ================== Selection State ==================

    private val _isSelectionMode = MutableStateFlow(false)
    /**
     * Set to true only through toggleSelectionMode, and only when canEnterSelectionMode finds at
     * least one selectable item.
     */
    val isSelectionMode: StateFlow<Boolean> = _isSelectionMode.asStateFlow()

    private val _isSelectAll = MutableStateFlow(false)
    /**
     * Recomputed from counts in updateSelectionState. It is true only when the selection is
     * non-empty and covers every item of the current tab.
     */
    val isSelectAll: StateFlow<Boolean> = _isSelectAll.asStateFlow()

    private val _selectedCount = MutableStateFlow(0)
    /**
     * Counts the selection of the current sub tab only; the selections of other tabs are not
     * included.
     */
    val selectedCount: StateFlow<Int> = _selectedCount.asStateFlow()

    // ================== Delete Dialog State ==================

    private val _showDeleteDialog = MutableStateFlow(false)
    val showDeleteDialog: StateFlow<Boolean> = _showDeleteDialog.asStateFlow()

    /**
     * Single exported-video and draft deletes set EXPORTED_VIDEO or DRAFT. Batch deletes and the
     * single AI music delete go through showDeleteConfirmDialog and so use BATCH.
     */
    private val _deleteDialogType = MutableStateFlow(DeleteDialogType.BATCH)
    val deleteDialogType: StateFlow<DeleteDialogType> = _deleteDialogType.asStateFlow()

    // ================== Points State ==================

    private val _points = MutableStateFlow(100)
    /**
     * Shows 100 until loadPointsData or a PointUpdateEvent replaces it with the balance from
     * PointsManager.
     */
    val points: StateFlow<Int> = _points.asStateFlow()

    // ================== VIP State ==================

    private val _isVip = MutableStateFlow(false)
    val isVip: StateFlow<Boolean> = _isVip.asStateFlow()

    // ================== Task State ==================

    private val _hasClaimableTask = MutableStateFlow(false)
    /**
     * Read once in loadPointsData; nothing here refreshes it afterwards.
     */
    val hasClaimableTask: StateFlow<Boolean> = _hasClaimableTask.asStateFlow()

    /** 签到状态：今日已签到为 NORMAL，否则为 HAS_REWARD */
    private val _taskState = MutableStateFlow(PointsTaskState.NORMAL)
    val taskState: StateFlow<PointsTaskState> = _taskState.asStateFlow()

    // ================== AI VIDEO State ==================

    internal val _aiVideoList = MutableStateFlow<List<AiVideoModel>>(emptyList())
    /**
     * Both backing lists are internal, so the collectors started in loadAiVideoList can write them
     * directly.
     */
    internal val _aiMagicFxList = MutableStateFlow<List<AiVideoModel>>(emptyList())

    /** MagicFx tab 专用列表（仅功能类型为 MagicFx 的数据） */
    val aiMagicFxList: StateFlow<List<AiVideoModel>> = _aiMagicFxList.asStateFlow()
    /**
     * Merges the two function groups into the one list shown on the AI_VIDEO tab. Eagerly sharing
     * keeps it current for synchronous reads in selection and red-point checks, even with no UI
     * collector.
     */
    val aiVideoList: StateFlow<List<AiVideoModel>> = combine(
        _aiVideoList, _aiMagicFxList
    ) { videoList, magicFxList ->
        val combined = videoList + magicFxList
        // The comparator moves PROCESSING items to the front, and sortedWith is stable, so the
        // rest keep their order with VideoGen rows before MagicFx rows. Example: [A success, B
        // processing, C failed] becomes [B, A, C].
        combined.sortedWith(compareByDescending<AiVideoModel> { it.status == AiVideoStatus.PROCESSING }
            .thenBy { it.status != AiVideoStatus.PROCESSING })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ================== MY VIDEO & TIMELINE & DRAFT State ==================

    internal val _myVideoList = MutableStateFlow<List<TimelineEditStudioItem>>(emptyList())
    /**
     * Holds only the pages loaded so far, not every exported video in the database.
     */
    val myVideoList: StateFlow<List<TimelineEditStudioItem>> = _myVideoList.asStateFlow()

    internal val _myDraftList = MutableStateFlow<List<TimelineEditStudioItem>>(emptyList())
    /**
     * Items here use the draft path as id, so selection and deletion match drafts by path.
     */
    val myDraftList: StateFlow<List<TimelineEditStudioItem>> = _myDraftList.asStateFlow()

    private val _selectedTimelineIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * One set serves both MY_VIDEO and TIMELINE_DRAFT. Every tab switch exits selection mode,
     * which empties it, so ids from the two tabs never mix.
     */
    val selectedTimelineIds: StateFlow<Set<String>> = _selectedTimelineIds.asStateFlow()

    private val _isTimelineLoading = MutableStateFlow(true)
    /**
     * Starts true so the timeline tabs show loading before the first page arrives. The video and
     * draft loads share this one flag.
     */
    val isTimelineLoading: StateFlow<Boolean> = _isTimelineLoading.asStateFlow()

    private val _hasMoreTimelineData = MutableStateFlow(false)
    /**
     * Mirrors hasMoreMyVideo or hasMoreMyDraft for whichever sub tab is current, and is false on
     * the AI tabs; updateHasMoreTimelineData refreshes it.
     */
    val hasMoreTimelineData: StateFlow<Boolean> = _hasMoreTimelineData.asStateFlow()

    /**
     * A page is treated as possibly followed by more rows only when it comes back with exactly
     * this many rows.
     */
    internal val timelinePageSize = 20

    /** 我的视频分页状态 */
    private var myVideoCurrentPage = 0
    /**
     * Zero-based page index; the offset of page n is n * timelinePageSize, so page 2 starts at row
     * 40.
     */
    private var hasMoreMyVideo = false

    /** 我的草稿分页状态 */
    private var myDraftCurrentPage = 0
    /**
     * Reset to 0 by loadMyDraftList and advanced by loadMoreTimelineData.
     */
    private var hasMoreMyDraft = false

    fun isMyVideoEmpty(): Boolean {
        // Reflects the loaded pages only, so it is also true before the first page has arrived.
        return _myVideoList.value.isEmpty()
    }

    fun isMyDraftEmpty(): Boolean {
        return _myDraftList.value.isEmpty()
    }


    // ================== AI MUSIC State ==================

    internal val _aiMusicList = MutableStateFlow<List<AiMusicModel>>(emptyList())
    /**
     * Written by the music collector through the internal backing flow; playback and selection
     * look items up by AiMusicModel.id.
     */
    val aiMusicList: StateFlow<List<AiMusicModel>> = _aiMusicList.asStateFlow()


    // ================== Selection State (AI VIDEO/MUSIC, TIMELINE EDIT) ==================

    /** AI VIDEO 当前选中的项目ID */
    private val _selectedAiVideoIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Holds string ids; deleteSelectedItems drops any id that does not parse as a Long before
     * deleting rows.
     */
    val selectedAiVideoIds: StateFlow<Set<String>> = _selectedAiVideoIds.asStateFlow()

    /** AI MUSIC 当前选中的项目ID */
    private val _selectedAiMusicIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedAiMusicIds: StateFlow<Set<String>> = _selectedAiMusicIds.asStateFlow()

    // ================== AI VIDEO Pagination State ==================

    private val aiVideoPageSize = 20
    private var aiVideoCurrentPage = 0
    private val _aiVideoHasMore = MutableStateFlow(false)
    val aiVideoHasMore: StateFlow<Boolean> = _aiVideoHasMore.asStateFlow()

    /**
     * Internal and initially true, so the AI video tab stays in its loading state until its
     * collector clears it.
     */
    internal val _aiVideoIsLoading = MutableStateFlow(true)
    val aiVideoIsLoading: StateFlow<Boolean> = _aiVideoIsLoading.asStateFlow()

    // ================== AI MUSIC Pagination State ==================

    private val aiMusicPageSize = 20
    private var aiMusicCurrentPage = 0
    private val _aiMusicHasMore = MutableStateFlow(false)
    val aiMusicHasMore: StateFlow<Boolean> = _aiMusicHasMore.asStateFlow()

    /**
     * Same pattern as the video flag, for the AI music tab.
     */
    internal val _aiMusicIsLoading = MutableStateFlow(true)
    val aiMusicIsLoading: StateFlow<Boolean> = _aiMusicIsLoading.asStateFlow()

    // ================== Music Playback State ==================

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the AiMusicModel.id of the loaded track, or null when nothing is loaded;
     * onAiMusicClick compares it to decide between pause/resume and starting a new track.
     */
    private val _currentPlayingMusicId = MutableStateFlow<String?>(null)
    val currentPlayingMusicId: StateFlow<String?> = _currentPlayingMusicId.asStateFlow()

    private val _isMusicPlaying = MutableStateFlow(false)
    val isMusicPlaying: StateFlow<Boolean> = _isMusicPlaying.asStateFlow()

    /**
     * Written every 100 ms by the progress loop and directly by the slider handlers.
     */
    private val _currentPlayProgress = MutableStateFlow(0f) // 当前播放进度（秒）
    val currentPlayProgress: StateFlow<Float> = _currentPlayProgress.asStateFlow()

    /**
     * Set once per track from MediaPlayer.duration in milliseconds divided by 1000.
     */
    private val _currentPlayDuration = MutableStateFlow(0f) // 当前播放总时长（秒）
    val currentPlayDuration: StateFlow<Float> = _currentPlayDuration.asStateFlow()

    /**
     * Cancelled and replaced on every start, so at most one progress loop runs.
     */
    private var progressUpdateJob: Job? = null

    // ================== Share Music State ==================

    private val _shareMusicEvent = MutableStateFlow<Pair<String, String>?>(null) // (audioPath, title)
    /**
     * The one-shot events are nullable StateFlows. A StateFlow does not re-emit a value equal to
     * its current one, so the screen must call the matching clear method after handling each
     * event, or an identical second request would be lost.
     */
    val shareMusicEvent: StateFlow<Pair<String, String>?> = _shareMusicEvent.asStateFlow()

    private val _saveMusicEvent = MutableStateFlow<Pair<String, String>?>(null) // (sourcePath, fileName)
    val saveMusicEvent: StateFlow<Pair<String, String>?> = _saveMusicEvent.asStateFlow()

    fun clearShareMusicEvent() {
        // Resetting to null lets the next share, even of the same track, emit again.
        _shareMusicEvent.value = null
    }

    fun clearShareVideoEvent() {
        _shareVideoEvent.value = null
    }

    fun clearSaveMusicEvent() {
        _saveMusicEvent.value = null
    }

    // ================== Report Card State ==================

    private val _showReportCard = MutableStateFlow(false)
    val showReportCard: StateFlow<Boolean> = _showReportCard.asStateFlow()

    private val _reportMusicPath = MutableStateFlow("")
    /**
     * Empty whenever the report card is hidden; reportAiMusic sets it only for tracks with a
     * non-empty audio path.
     */
    val reportMusicPath: StateFlow<String> = _reportMusicPath.asStateFlow()

    // ================== Concurrent Limit Alert State ==================

    internal val _showConcurrentLimitAlert = MutableStateFlow(false)
    /**
     * Internal so the retry helper can raise the alert; the screen hides it through
     * dismissConcurrentLimitAlert.
     */
    val showConcurrentLimitAlert: StateFlow<Boolean> = _showConcurrentLimitAlert.asStateFlow()

    internal val _concurrentLimitMaxCount = MutableStateFlow(1)
    /**
     * Starts at 1 and is meant to be overwritten with the real cap before the alert shows.
     */
    val concurrentLimitMaxCount: StateFlow<Int> = _concurrentLimitMaxCount.asStateFlow()

    fun dismissReportCard() {
        // The path is cleared together with the flag, so a later report never shows a stale path.
        _showReportCard.value = false
        _reportMusicPath.value = ""
    }

    fun dismissConcurrentLimitAlert() {
        _showConcurrentLimitAlert.value = false
    }

    fun isAiVideoEmpty(): Boolean {
        // Reads the two source lists directly rather than the combined aiVideoList, which updates
        // only after its combine coroutine runs.
        return _aiVideoList.value.isEmpty() && _aiMagicFxList.value.isEmpty()
    }

    fun isAiMusicEmpty(): Boolean {
        return _aiMusicList.value.isEmpty()
    }

    // ================== Re-Edit Music State ==================

    private val _reEditMusicEvent = MutableStateFlow<Long?>(null) // AI Music id, triggers re-edit page
    /**
     * Carries the numeric database id; reEditAiMusic emits nothing when the string id does not
     * parse.
     */
    val reEditMusicEvent: StateFlow<Long?> = _reEditMusicEvent.asStateFlow()

    fun clearReEditMusicEvent() {
        _reEditMusicEvent.value = null
    }

    // ================== Share Video State ==================

    private val _shareVideoEvent = MutableStateFlow<Pair<String, String>?>(null) // (videoPath, title)
    val shareVideoEvent: StateFlow<Pair<String, String>?> = _shareVideoEvent.asStateFlow()

    // ================== Open Export Page (MagicFx direct jump) ==================

    internal val _openExportPageEvent = MutableStateFlow<MagicFxItemModel?>(null)
    /**
     * Internal so the click helper can emit it; it carries the whole MagicFx item rather than a
     * path.
     */
    val openExportPageEvent: StateFlow<MagicFxItemModel?> = _openExportPageEvent.asStateFlow()

    fun clearOpenExportPageEvent() {
        _openExportPageEvent.value = null
    }

    // ================== Open Share Page (Non-MagicFx direct jump to share) ==================

    internal val _openSharePageEvent = MutableStateFlow<Pair<String, Float>?>(null) // (videoPath, duration)
    /**
     * The duration here is a Float, which is separate from the formatted text kept on list items.
     */
    val openSharePageEvent: StateFlow<Pair<String, Float>?> = _openSharePageEvent.asStateFlow()

    fun clearOpenSharePageEvent() {
        _openSharePageEvent.value = null
    }

    // ================== Edit Draft State ==================

    /** 待跳转到编辑页的草稿地址（来自草稿项点击） */
    private val _editDraftEvent = MutableStateFlow<String?>(null)
    /**
     * Set only when the draft path is non-null and non-empty.
     */
    val editDraftEvent: StateFlow<String?> = _editDraftEvent.asStateFlow()

    fun clearEditDraftEvent() {
        _editDraftEvent.value = null
    }

    // ================== Play Video State ==================

    /** 待播放的视频地址（来自已导出视频点击） */
    private val _playVideoEvent = MutableStateFlow<String?>(null)
    /**
     * Set only when the asset url is non-null and non-empty.
     */
    val playVideoEvent: StateFlow<String?> = _playVideoEvent.asStateFlow()

    fun clearPlayVideoEvent() {
        _playVideoEvent.value = null
    }

    // ================== Slider Drag State ==================

    /** 进度条拖动中的标记 */
    private val _isSliderDragging = MutableStateFlow(false)
    /**
     * While true, the progress loop stops writing the position, so the slider thumb is not pulled
     * back during a drag.
     */
    val isSliderDragging: StateFlow<Boolean> = _isSliderDragging.asStateFlow()

    // ================== AI MUSIC Menu State ==================

    /** AI MUSIC 操作菜单选中的音乐 */
    private val _selectedAiMusicForMenu = MutableStateFlow<AiMusicModel?>(null)
    /**
     * Cleared whenever the menu closes, so menu actions must receive the music as a parameter
     * rather than read this flow.
     */
    val selectedAiMusicForMenu: StateFlow<AiMusicModel?> = _selectedAiMusicForMenu.asStateFlow()

    /** AI MUSIC 操作菜单显示状态 */
    private val _showAiMusicMenu = MutableStateFlow(false)
    val showAiMusicMenu: StateFlow<Boolean> = _showAiMusicMenu.asStateFlow()

    /** 待删除的单个AI音乐ID */
    private val _pendingDeleteMusicId = MutableStateFlow<Long?>(null)

    /** 操作菜单的锚点偏移 */
    private val _aiMusicMenuAnchorOffset = MutableStateFlow(IntOffset.Zero)
    /**
     * Position supplied by the caller for placing the popup menu; it is kept after the menu closes
     * and overwritten on the next open.
     */
    val aiMusicMenuAnchorOffset: StateFlow<IntOffset> = _aiMusicMenuAnchorOffset.asStateFlow()

    /** 重命名对话框显示状态 */
    private val _showRenameDialog = MutableStateFlow(false)
    val showRenameDialog: StateFlow<Boolean> = _showRenameDialog.asStateFlow()

    /** 重命名标题 */
    private val _renameTitle = MutableStateFlow("")
    val renameTitle: StateFlow<String> = _renameTitle.asStateFlow()

    private val _originalRenameTitle = MutableStateFlow("")
    /**
     * Kept next to the editable title so the dialog can compare the draft against the name it
     * started from.
     */
    val originalRenameTitle: StateFlow<String> = _originalRenameTitle.asStateFlow()

    /** 重命名目标音乐ID */
    private val _pendingRenameMusicId = MutableStateFlow<Long?>(null)

    // ================== Timeline Item Menu & Rename State ==================

    /** 当前操作菜单对应的 Timeline/Draft 项 */
    private val _selectedTimelineForMenu = MutableStateFlow<TimelineEditStudioItem?>(null)
    /**
     * Besides the menu, this is the target of single deletes and renames. The confirm methods
     * therefore set it again right after dismissTimelineMenu clears it.
     */
    val selectedTimelineForMenu: StateFlow<TimelineEditStudioItem?> = _selectedTimelineForMenu.asStateFlow()

    /** 操作菜单显示状态 */
    private val _showTimelineMenu = MutableStateFlow(false)
    val showTimelineMenu: StateFlow<Boolean> = _showTimelineMenu.asStateFlow()

    // ================== Timeline Rename Dialog State ==================

    /** 重命名对话框显示状态 */
    private val _showTimelineRenameDialog = MutableStateFlow(false)
    val showTimelineRenameDialog: StateFlow<Boolean> = _showTimelineRenameDialog.asStateFlow()

    /** 重命名标题 */
    private val _timelineRenameTitle = MutableStateFlow("")
    val timelineRenameTitle: StateFlow<String> = _timelineRenameTitle.asStateFlow()

    /** 原始重命名标题 */
    private val _originalTimelineRenameTitle = MutableStateFlow("")
    /**
     * Filled together with the editable title when the dialog opens and cleared with it on
     * dismiss.
     */
    val originalTimelineRenameTitle: StateFlow<String> = _originalTimelineRenameTitle.asStateFlow()

    /**
     * Records whether music was playing when a drag began; onSliderValueChange pauses playback, so
     * without this flag onSliderDragEnd could not tell whether to resume.
     */
    private var dragEnterIsPlaying = false


    override fun onCleared() {
        super.onCleared()
        // Unregistering first keeps subscriber methods from running during teardown; stopPlayMusic
        // then cancels the progress job and releases the native player.
        EventBus.getDefault().unregister(this)
        stopPlayMusic()
    }

    /**
     * MAIN thread mode delivers on the main thread, which keeps these StateFlow writes on the same
     * thread as the other UI actions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignInCompleted(event: SignInCompletedEvent) {
        // 签到成功后将签到入口恢复为 NORMAL
        _taskState.value = PointsTaskState.NORMAL
    }

    /**
     * Rereads the balance from PointsManager instead of trusting a value in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointsUpdated(event: PointUpdateEvent) {
        // 积分更新后刷新积分余额
        _points.value = PointsManager.getInstance().getAvailablePoints()
    }

    /**
     * 收到 StopStudioMusicEvent 时停止音乐播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopStudioMusic(event: StopStudioMusicEvent) {
        // Goes through the same full reset as a tab switch: id, progress, duration, job and
        // player.
        stopPlayMusic()
    }


    // ================== Actions ==================

    /**
     * 切换主Tab
     */
    fun switchMainTab(mainTab: StudioMainTab) {
        // Restores the sub tab last used under the new main tab instead of resetting to its first
        // one.
        _currentMainTab.value = mainTab
        _currentSubTab.value = when (mainTab) {
            StudioMainTab.AI_WORKS -> aiWorkSelectSubTab
            StudioMainTab.VIDEO_EDITOR -> videoEditorSelectSubTab
        }
        // Must follow the sub tab change, because the flag is chosen per sub tab.
        updateHasMoreTimelineData()

        // Each tab has its own selection, so selection mode is left on every switch.
        if (_isSelectionMode.value) {
            exitSelectionMode()
        }
        stopPlayMusic()
        analysis(
            when (mainTab) {
                StudioMainTab.AI_WORKS -> "\u5de5\u4f5c\u5ba4\u9875_AI\u4f5c\u54c1"
                StudioMainTab.VIDEO_EDITOR -> "\u5de5\u4f5c\u5ba4\u9875_\u89c6\u9891\u7f16\u8f91"
            }
        )
    }

    /**
     * 切换子Tab
     */
    fun switchSubTab(subTab: StudioSubTab) {
        // Saves the choice under the current main tab, so switchMainTab can restore it later.
        _currentSubTab.value = subTab
        when (_currentMainTab.value) {
            StudioMainTab.AI_WORKS -> aiWorkSelectSubTab = subTab
            StudioMainTab.VIDEO_EDITOR -> videoEditorSelectSubTab = subTab
        }
        updateHasMoreTimelineData()

        if (_isSelectionMode.value) {
            exitSelectionMode()
        }
        stopPlayMusic()
        analysis(
            when (subTab) {
                StudioSubTab.AI_VIDEO -> "\u5de5\u4f5c\u5ba4\u9875_AI\u89c6\u9891"
                StudioSubTab.AI_MUSIC -> "\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50"
                StudioSubTab.MY_VIDEO -> "\u5de5\u4f5c\u5ba4\u9875_\u6211\u7684\u89c6\u9891"
                StudioSubTab.TIMELINE_DRAFT -> "\u5de5\u4f5c\u5ba4\u9875_\u6211\u7684\u8349\u7a3f"
            }
        )
    }

    /**
     * 切换到AI作品Tab
     */
    fun selectAiWorkTab() {
        // Sets both tabs and the remembered sub tab directly. It skips the selection reset, music
        // stop, paging update and analytics that switchMainTab runs.
        _currentMainTab.value = StudioMainTab.AI_WORKS
        _currentSubTab.value = StudioSubTab.AI_VIDEO
        aiWorkSelectSubTab = StudioSubTab.AI_VIDEO
    }

    /**
     * 检查是否可以进入选择模式
     */
    fun canEnterSelectionMode(): Boolean {
        // On the AI tabs only items that are not PROCESSING count, so a list where every item is
        // still generating gives false and selection mode stays closed.
        return when (_currentSubTab.value) {
            StudioSubTab.AI_VIDEO -> aiVideoList.value.any { it.status != AiVideoStatus.PROCESSING }
            StudioSubTab.AI_MUSIC -> _aiMusicList.value.any { it.status != AiMusicStatus.PROCESSING }
            StudioSubTab.MY_VIDEO -> _myVideoList.value.isNotEmpty()
            StudioSubTab.TIMELINE_DRAFT -> _myDraftList.value.isNotEmpty()
        }
    }

    /**
     * 切换选择模式
     */
    fun toggleSelectionMode() {
        // Leaving selection mode is always allowed; entering needs at least one selectable item.
        if (_isSelectionMode.value) {
            exitSelectionMode()
        } else if (canEnterSelectionMode()) {
            _isSelectionMode.value = true
        }
    }

    /**
     * 显示删除确认对话框
     */
    fun showDeleteConfirmDialog() {
        // Only the dialog type is set. Any single-item target already stored is kept, and
        // deleteSelectedItems gives it priority.
        _deleteDialogType.value = DeleteDialogType.BATCH
        _showDeleteDialog.value = true
    }

    /**
     * 关闭删除确认对话框
     */
    fun dismissDeleteDialog() {
        _showDeleteDialog.value = false
        // Both single-item targets are cleared here, so the next confirmed delete without a new
        // target falls back to the batch selection.
        _pendingDeleteMusicId.value = null
        _selectedTimelineForMenu.value = null
    }

    // ================== 数据加载 ==================

    /**
     * 加载积分数据
     */
    fun loadPointsData() {
        // Balance, VIP flag and claimable-task flag are read synchronously from their current
        // sources.
        _points.value = PointsManager.getInstance().getAvailablePoints()
        _isVip.value = App.get().isVip()
        _hasClaimableTask.value = PointsManager.getInstance().hasClaimableTask()

        // 根据今日是否已签到设置签到入口状态
        _taskState.value = if (SPUtil.isSignedInToday()) {
            PointsTaskState.NORMAL
        } else {
            PointsTaskState.HAS_REWARD
        }
        // Started last so the synchronous values show at once; onPointsUpdated rereads the balance
        // whenever a PointUpdateEvent arrives.
        PointsManager.getInstance().updatePointsBalanceAsync()
    }

    // ================== AI VIDEO 数据加载 ==================

    /**
     * 加载AI视频列表（按功能板块分别加载到不同列表中）
     * - VideoGen tab：frame、element、texttovideo、imagetovideo
     * - MagicFx tab：fusion、effect、videofaceswap
     */
    fun loadAiVideoList() {
        // Rows are split by their function string; a function in neither list reaches neither tab.
        val videoGenFunctions = listOf("frame", "element", "texttovideo", "imagetovideo")
        val videoFxFunctions = listOf("fusion", "effect", "videofaceswap")
        // Two launches let the two queries collect independently, so a slow emission in one group
        // does not hold back the other.
        viewModelScope.launch {
            // Each function group has its own live query. The VideoGen collector clears the
            // loading flag and rechecks the red point.
            db.aiVideoDao().queryByFunctionsFlow(videoGenFunctions).collect(AiVideoListCollector(this@StudioViewModel))
        }
        // This group feeds _aiMagicFxList, which aiVideoList merges into the AI_VIDEO tab.
        viewModelScope.launch {
            db.aiVideoDao().queryByFunctionsFlow(videoFxFunctions).collect(AiMagicFxListCollector(this@StudioViewModel))
        }
    }

    /**
     * AiVideoEntity 转 AiVideoModel
     */
    internal fun toAiVideoModel(entity: AiVideoEntity): AiVideoModel = with(entity) {
        // Field names do not line up one to one: the result video path becomes thumbnailPath, the
        // cover image becomes thumbnailUrl, and duration is always empty text.
        AiVideoModel(
            id = id.toString(),
            fxMaterialId = fxMaterialId,
            thumbnailPath = resultVideoPath,
            thumbnailUrl = coverImagePath,
            uploadImagePath = uploadImagePath,
            uploadImagePaths = uploadImagePaths,
            duration = "",
            videoWHRatio = videoWHRate,
            status = when (netWorkStatus) {
                // Every code outside 0 to 6 maps to FAILED; for example a netWorkStatus of 9 shows
                // as failed.
                1 -> AiVideoStatus.SUCCESS
                0 -> AiVideoStatus.FAILED
                2 -> AiVideoStatus.PROCESSING
                3 -> AiVideoStatus.SENSITIVE
                4 -> AiVideoStatus.VIEWED
                5 -> AiVideoStatus.EXPIRED
                6 -> AiVideoStatus.TIMEOUT
                else -> AiVideoStatus.FAILED
            },
            isNew = isNew,
            function = function
        )
    }

    /**
     * 切换AI视频选择状态
     */
    fun toggleAiVideoSelection(video: AiVideoModel) {
        // Adds the id when it is absent and removes it when present, then recounts through
        // updateSelectionState.
        val current = _selectedAiVideoIds.value.toMutableSet()
        if (current.contains(video.id)) {
            current.remove(video.id)
        } else {
            current.add(video.id)
        }
        _selectedAiVideoIds.value = current
        updateSelectionState()
    }

    /**
     * 删除单个AI视频
     */
    fun deleteAiVideo(video: AiVideoModel) {
        // Only the row is deleted here; the in-memory lists are not edited by this method.
        viewModelScope.launch {
            db.aiVideoDao().deleteById(video.id.toLong())
        }
    }

    /**
     * 点击AI视频：成功或已查看的视频查询记录后跳转到导出页
     */
    fun onAiVideoClick(video: AiVideoModel) {
        // Only SUCCESS and VIEWED items react to a click.
        when (video.status) {
            AiVideoStatus.SUCCESS, AiVideoStatus.VIEWED -> {
                analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u89c6\u9891_\u70b9\u51fb")
                // The analytics event is sent before this check, so a click on an item whose id is
                // not numeric is logged but opens nothing.
                val videoId = video.id.toLongOrNull() ?: return
                // New videos are marked viewed and open the result (export) page; viewed ones open
                // the share page.
                viewModelScope.launch { onAiVideoClickCoroutine(video, videoId) }
            }

            // The branches cover every AiVideoStatus value, so a new status added later must also
            // be placed here.
            AiVideoStatus.PROCESSING, AiVideoStatus.FAILED, AiVideoStatus.SENSITIVE, AiVideoStatus.EXPIRED, AiVideoStatus.TIMEOUT -> {
                // 生成中/失败/安全提示等状态的视频点击无响应
            }
        }
    }

    /**
     * AI VIDEO 重试：检查并发上限后把原记录置为处理中，并用保留的参数重新入队 MagicFxWorker
     */
    fun onAiVideoRetryClick(video: AiVideoModel) {
        // The analytics event is sent before any check, so a retry later refused by the
        // concurrency cap is still logged.
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u89c6\u9891_\u91cd\u8bd5")
        // The concurrency cap and the re-enqueue live in onAiVideoRetryClickCoroutine; the
        // points are checked by the AI service when the worker submits the task.
        viewModelScope.launch { onAiVideoRetryClickCoroutine(video) }
    }

    // ================== AI MUSIC 数据加载 ==================

    /**
     * 加载AI音乐列表（实时订阅数据库变化）
     */
    fun loadAiMusicList() {
        // The launch keeps collecting while the query emits, so database changes reach the list
        // without calling this method again.
        viewModelScope.launch {
            // The collector maps the rows, clears the loading flag and rechecks the red point.
            db.aiMusicDao().queryAllFlow().collect(AiMusicListCollector(this@StudioViewModel))
        }
    }

    /**
     * 切换AI音乐选择状态
     */
    fun toggleAiMusicSelection(music: AiMusicModel) {
        val current = _selectedAiMusicIds.value.toMutableSet()
        if (current.contains(music.id)) {
            current.remove(music.id)
        } else {
            current.add(music.id)
        }
        _selectedAiMusicIds.value = current
        updateSelectionState()
    }

    /**
     * 点击AI音乐（播放/暂停）
     */
    fun onAiMusicClick(music: AiMusicModel) {
        // Tracks that are still generating or that failed cannot be played.
        if (music.status != AiMusicStatus.SUCCESS) return

        // 点击清除NEW标记
        if (music.isNew) {
            // Clearing the NEW mark runs in its own coroutine and does not delay playback.
            viewModelScope.launch { markAiMusicAsViewed(this@StudioViewModel, music) }
        }

        // A click on the loaded track toggles pause and resume; the player keeps its position
        // across a pause.
        if (_currentPlayingMusicId.value == music.id) {
            // 切换播放/暂停
            _isMusicPlaying.value = !_isMusicPlaying.value
            // The flag is flipped first, and the progress loop checks it on every pass, so pausing
            // also ends that loop.
            if (_isMusicPlaying.value) {
                mediaPlayer?.start()
                startProgressUpdate()
            } else {
                mediaPlayer?.pause()
                progressUpdateJob?.cancel()
            }
        } else {
            // 播放新的音乐
            stopPlayMusic()
            // The id and playing flag are set before the player is built; if setup fails,
            // stopPlayMusic inside playNewMusic resets both.
            _currentPlayingMusicId.value = music.id
            _isMusicPlaying.value = true
            playNewMusic(music.audioPath)
        }
    }

    /**
     * 播放新音乐
     */
    private fun playNewMusic(audioPath: String) {
        // An empty path leaves the id set and the flag true with no player, so the tap changes the
        // state but plays no sound.
        if (audioPath.isEmpty()) return
        try {
            // Any earlier player is released first, since only one MediaPlayer is kept.
            mediaPlayer?.release()
        } catch (e: Throwable) { }
        // The new player goes into the field only after start succeeds, so mediaPlayer never
        // points to a player that failed to prepare.
        val player = MediaPlayer()
        try {
            player.setDataSource(audioPath)
            // Looping makes the track restart at the end; progress then jumps back to 0 on the
            // next tick.
            player.isLooping = true
            // prepare is the blocking variant, so the audio is ready when start is called and
            // duration is known below.
            player.prepare()
            player.start()
            mediaPlayer = player
        } catch (e: CancellationException) {
            try {
                player.release()
            } catch (_: Exception) {
            }
            throw e
        } catch (e: Exception) {
            try {
                player.release()
            } catch (_: Exception) {
            }
            Timber.e(e, "music playback failed")
            // Resets id, flags and progress, so the next tap on the same track takes the new-track
            // path again.
            stopPlayMusic()
        }
        // Runs only when a player was stored, which means only after a successful start.
        mediaPlayer?.let {
            // Duration is in milliseconds; for example 185432 ms becomes 185.432 seconds.
            val dur = it.duration / 1000f
            _currentPlayDuration.value = dur
            startProgressUpdate()
        }
    }

    /**
     * 启动进度更新（拖动期间跳过）
     */
    private fun startProgressUpdate() {
        // The old loop is cancelled first, so resuming several times never leaves two loops
        // writing progress.
        progressUpdateJob?.cancel()
        progressUpdateJob = viewModelScope.launch {
            // The loop ends when playback is paused or stopped, or when its job is cancelled.
            while (isActive && _isMusicPlaying.value) {
                mediaPlayer?.let {
                    if (!_isSliderDragging.value) {
                        // Positions are milliseconds, so 2500 ms shows as 2.5 seconds.
                        _currentPlayProgress.value = it.currentPosition / 1000f
                    }
                }
                // Ten updates a second; delay is also a cancellation point, so cancel takes effect
                // here.
                delay(100)
            }
        }
    }

    /**
     * 进度条拖动开始
     */
    fun onSliderDragStart() {
        // The state at the start of the drag is stored because value changes during the drag set
        // the playing flag to false.
        _isSliderDragging.value = true
        dragEnterIsPlaying = _isMusicPlaying.value
    }

    /**
     * 进度条拖动中（实时更新显示时间）
     */
    fun onSliderValueChange(seconds: Float) {
        // The displayed time follows the thumb at once, and the player is not moved until the drag
        // ends.
        _currentPlayProgress.value = seconds
        if (_isMusicPlaying.value) {
            // Pausing here also stops the progress loop, whose condition checks the playing flag.
            mediaPlayer?.pause()
            _isMusicPlaying.value = false
        }
    }

    /**
     * 进度条拖动结束（跳转 + 继续播放）
     */
    fun onSliderDragEnd(seconds: Float) {
        // Cleared before the seek, so the next progress write is no longer skipped.
        _isSliderDragging.value = false
        seekTo(seconds)
        // Playback resumes only if it was running when the drag began; a paused track stays paused
        // after the seek.
        if (dragEnterIsPlaying) {
            mediaPlayer?.start()
            _isMusicPlaying.value = true
            startProgressUpdate()
        }
    }

    /**
     * 跳转到指定播放位置
     */
    private fun seekTo(seconds: Float) {
        mediaPlayer?.let {
            val durationMs = it.duration
            // A duration of 0 or less means there is no valid length to clamp against, so no seek
            // happens.
            if (durationMs <= 0) return
            // Seconds are turned into milliseconds and clamped to the track. For a 10000 ms track,
            // 12.3456 s becomes 12345 ms and is clamped to 10000, so progress shows 10.0.
            val ms = (seconds * 1000).toInt().coerceIn(0, durationMs)
            it.seekTo(ms)
            _currentPlayProgress.value = ms / 1000f
        }
    }

    /**
     * 打开AI音乐操作菜单
     */
    fun onAiMusicMoreClick(music: AiMusicModel, anchorOffset: IntOffset) {
        // The target and anchor are set before the show flag, so the menu never opens with a stale
        // target.
        _selectedAiMusicForMenu.value = music
        _aiMusicMenuAnchorOffset.value = anchorOffset
        _showAiMusicMenu.value = true
    }

    /**
     * 关闭AI音乐操作菜单
     */
    fun dismissAiMusicMenu() {
        // Both are cleared together; action methods take the music as a parameter because this
        // flow is null once the menu closes.
        _showAiMusicMenu.value = false
        _selectedAiMusicForMenu.value = null
    }

    /**
     * 保存到本地：发出保存事件（源路径, 文件名）
     */
    fun saveAiMusicToLocal(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u4fdd\u5b58")
        dismissAiMusicMenu()
        // An empty title falls back to a default name. For example, "" gives "music.mp3" and
        // "Beat" gives "Beat.mp3"; the extension is always .mp3.
        val fileName = (music.title.ifEmpty { "music" }) + ".mp3"
        _saveMusicEvent.value = Pair(music.audioPath, fileName)
    }

    /**
     * 再编辑：发出再编辑事件
     */
    fun reEditAiMusic(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u518d\u7f16\u8f91")
        stopPlayMusic()
        dismissAiMusicMenu()
        // Playback is stopped and the menu closed even when the id is not numeric and no event is
        // sent.
        music.id.toLongOrNull()?.let { id ->
            _reEditMusicEvent.value = id
        }
    }

    /**
     * 分享：发出分享事件
     */
    fun shareAiMusic(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u5206\u4eab")
        dismissAiMusicMenu()
        // Sends the audio path and the raw title; the title may be empty here, unlike the saved
        // file name.
        _shareMusicEvent.value = Pair(music.audioPath, music.title)
    }

    /**
     * 打开重命名对话框
     */
    fun showRenameAiMusicDialog(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u91cd\u547d\u540d")
        // When the id is not numeric, nothing happens at all, and even the menu stays open.
        music.id.toLongOrNull()?.let { id ->
            _pendingRenameMusicId.value = id
            _renameTitle.value = music.title
            _originalRenameTitle.value = music.title
            dismissAiMusicMenu()
            _showRenameDialog.value = true
        }
    }

    /**
     * 更新重命名标题
     */
    fun updateRenameTitle(newTitle: String) {
        _renameTitle.value = newTitle
    }

    /**
     * 确认重命名AI音乐
     */
    fun confirmRenameAiMusic() {
        // The id and title are captured now because dismissRenameDialog clears both right after
        // the launch.
        val musicId = _pendingRenameMusicId.value ?: return
        val newTitle = _renameTitle.value.trim()
        // A blank or whitespace-only title is ignored and the dialog stays open. For example, "  "
        // trims to "" and returns.
        if (newTitle.isEmpty()) return

        // The write runs on the IO dispatcher; the AI music list shows the new name only once its
        // database flow emits.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateAiMusicTitle(musicId, newTitle)
            }
        }
        // The dialog closes at once and does not wait for the write to finish.
        dismissRenameDialog()
    }

    /**
     * 关闭重命名对话框
     */
    fun dismissRenameDialog() {
        _showRenameDialog.value = false
        _pendingRenameMusicId.value = null
        _renameTitle.value = ""
        _originalRenameTitle.value = ""
    }

    /**
     * 举报AI音乐：显示举报卡片
     */
    fun reportAiMusic(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u4e3e\u62a5")
        // The analytics event is sent before this check, so a track with no audio path is logged
        // but no card opens and the menu stays open.
        if (music.audioPath.isEmpty()) return
        dismissAiMusicMenu()
        _reportMusicPath.value = music.audioPath
        _showReportCard.value = true
    }

    /**
     * 删除AI音乐：先显示确认对话框，用户确认后再执行
     * @param music 要删除的AI音乐
     */
    fun deleteAiMusicWithConfirm(music: AiMusicModel) {
        analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u5220\u9664")
        // The id is stored before the dialog opens; deleteSelectedItems then finds it and deletes
        // just this track.
        music.id.toLongOrNull()?.let { id ->
            _pendingDeleteMusicId.value = id
            dismissAiMusicMenu()
            showDeleteConfirmDialog()
        }
    }

    /**
     * 删除单个AI音乐
     */
    fun deleteAiMusic(music: AiMusicModel) {
        // Deletes without the confirmation step or the playback check that deleteSelectedItems
        // applies.
        viewModelScope.launch {
            db.aiMusicDao().deleteById(music.id.toLong())
        }
    }

    // ================== Other Actions ==================

    /**
     * 删除确认：有单个待删项时删除该项，否则按当前tab批量删除选中项
     */
    fun deleteSelectedItems() {
        // On the main thread, viewModelScope runs this block at once up to the first suspension.
        // The single-item targets are therefore read at call time, before any dismiss that
        // follows.
        viewModelScope.launch {
            when (_currentSubTab.value) {
                StudioSubTab.AI_VIDEO -> {
                    // Ids that do not parse as Long are dropped; if none remain, no database call
                    // is made.
                    val ids = _selectedAiVideoIds.value.mapNotNull { it.toLongOrNull() }
                    if (ids.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            db.aiVideoDao().deleteByIds(ids)
                        }
                    }
                    // Selection is cleared even when nothing was deleted.
                    _selectedAiVideoIds.value = emptySet()
                    // These tabs get their lists from database collectors, not from edits here,
                    // and the pause comes before the check below reads those lists.
                    delay(100)
                }

                StudioSubTab.AI_MUSIC -> {
                    val musicId = _pendingDeleteMusicId.value
                    if (musicId != null) {
                        // Playback is stopped before the row is removed when the deleted track is
                        // the one loaded in the player.
                        if (_currentPlayingMusicId.value == musicId.toString()) {
                            stopPlayMusic()
                        }
                        withContext(Dispatchers.IO) {
                            db.aiMusicDao().deleteById(musicId)
                        }
                        _pendingDeleteMusicId.value = null
                    } else {
                        // The batch path runs only when no single pending id exists.
                        val ids = _selectedAiMusicIds.value.mapNotNull { it.toLongOrNull() }
                        if (ids.isNotEmpty()) {
                            // Stops the player only when the loaded track is among the selected
                            // ids.
                            if (_selectedAiMusicIds.value.contains(_currentPlayingMusicId.value)) {
                                stopPlayMusic()
                            }
                            withContext(Dispatchers.IO) {
                                db.aiMusicDao().deleteByIds(ids)
                            }
                        }
                        _selectedAiMusicIds.value = emptySet()
                    }
                    delay(100)
                }

                StudioSubTab.MY_VIDEO -> {
                    val singleItem = _selectedTimelineForMenu.value
                    // The type check keeps a draft left in the menu target from being deleted as
                    // an exported video.
                    if (singleItem != null && singleItem.type == TimelineEditStudioType.EXPORTED) {
                        // 单个已导出视频删除
                        val deletePath = singleItem.assetUrl ?: singleItem.id
                        withContext(Dispatchers.IO) {
                            deleteExportVideo(deletePath)
                        }
                        // The list is filtered in memory because the timeline lists are not
                        // observed from the database.
                        _myVideoList.value = _myVideoList.value.filter { it.id != singleItem.id }
                        _selectedTimelineForMenu.value = null
                    } else {
                        // 批量删除
                        val idsToDelete = _selectedTimelineIds.value
                        withContext(Dispatchers.IO) {
                            // On the MY_VIDEO tab the selected ids are asset urls.
                            deleteSelectedExports(idsToDelete)
                        }
                        // Removes every selected id from the loaded pages; ids outside the loaded
                        // pages are not in this list anyway.
                        _myVideoList.value = _myVideoList.value.filterNot { it.id in idsToDelete }
                        _selectedTimelineIds.value = emptySet()
                    }
                }

                StudioSubTab.TIMELINE_DRAFT -> {
                    val singleItem = _selectedTimelineForMenu.value
                    // Only a DRAFT target takes the single path; any other value falls through to
                    // the batch delete.
                    if (singleItem != null && singleItem.type == TimelineEditStudioType.DRAFT) {
                        // 单个草稿删除
                        val deletePath = singleItem.draftPath ?: singleItem.id
                        withContext(Dispatchers.IO) {
                            deleteDraftVideo(deletePath)
                        }
                        _myDraftList.value = _myDraftList.value.filter { it.id != singleItem.id }
                        _selectedTimelineForMenu.value = null
                    } else {
                        // 批量删除草稿
                        val idsToDelete = _selectedTimelineIds.value
                        withContext(Dispatchers.IO) {
                            // On the draft tab item ids are draft paths, as set in
                            // loadMyDraftList, so the selected drafts are deleted by path.
                            deleteSelectedDrafts(idsToDelete)
                        }
                        // The in-memory list is filtered the same way as on the exported tab.
                        _myDraftList.value = _myDraftList.value.filterNot { it.id in idsToDelete }
                        _selectedTimelineIds.value = emptySet()
                    }
                }
            }
            // Runs after every branch, so deleting the last selectable item leaves selection mode,
            // and the counts are then recomputed.
            checkAndExitSelectionModeIfEmpty()
            updateSelectionState()
        }
    }

    /**
     * 检查当前tab是否还有可选项，如果没有则退出选择模式
     */
    private fun checkAndExitSelectionModeIfEmpty() {
        // Uses the same rules as canEnterSelectionMode: on the AI tabs, only items that are not
        // PROCESSING count as selectable.
        val hasSelectableItems = when (_currentSubTab.value) {
            StudioSubTab.AI_VIDEO -> aiVideoList.value.any { it.status != AiVideoStatus.PROCESSING }
            StudioSubTab.AI_MUSIC -> _aiMusicList.value.any { it.status != AiMusicStatus.PROCESSING }
            StudioSubTab.MY_VIDEO -> _myVideoList.value.isNotEmpty()
            StudioSubTab.TIMELINE_DRAFT -> _myDraftList.value.isNotEmpty()
        }
        if (!hasSelectableItems) {
            exitSelectionMode()
        }
    }

    /**
     * 退出选择模式
     */
    fun exitSelectionMode() {
        // All three selection sets are cleared, not just the current tab's, so no selection
        // survives into another tab.
        _isSelectionMode.value = false
        _isSelectAll.value = false
        _selectedCount.value = 0
        _selectedAiVideoIds.value = emptySet()
        _selectedAiMusicIds.value = emptySet()
        _selectedTimelineIds.value = emptySet()
    }

    /**
     * 停止音乐播放并释放播放器
     */
    fun stopPlayMusic() {
        // The state flows are reset before the player is released, so the UI shows stopped even if
        // release is slow.
        _currentPlayingMusicId.value = null
        _isMusicPlaying.value = false
        _currentPlayProgress.value = 0f
        _currentPlayDuration.value = 0f
        progressUpdateJob?.cancel()
        progressUpdateJob = null
        // Release frees the native player; the field is set to null so later calls to start or
        // pause do nothing.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * 加载页面所有数据
     */
    fun loadData() {
        // Each call starts new collectors for the AI lists, so calling this again adds further
        // collectors.
        loadAiVideoList()
        loadAiMusicList()
        loadMyVideoList()
        loadMyDraftList()
        loadPointsData()
        // Reads the lists as they are at this moment, so before the first emission it posts false;
        // the red point is recomputed later as the lists load.
        checkAndUpdateRedPoint()
    }

    /**
     * 有成功且未查看的AI视频或AI音乐时发送红点事件
     */
    fun checkAndUpdateRedPoint() {
        viewModelScope.launch {
            // Uses the combined list, so a new successful MagicFx video also turns the red point
            // on.
            val hasNewVideo = aiVideoList.value.any { it.status == AiVideoStatus.SUCCESS && it.isNew }
            val hasNewMusic = _aiMusicList.value.any { it.status == AiMusicStatus.SUCCESS && it.isNew }
            EventBus.getDefault().post(StudioRedPointEvent(hasNewVideo || hasNewMusic))
        }
    }

    // ================== MY VIDEO & TIMELINE & DRAFT 数据加载 ==================

    /**
     * 加载我的视频列表（分页）
     * 第一页限制 timelinePageSize 条，后续加载通过 loadMoreTimelineData 追加
     */
    fun loadMyVideoList() {
        // Reset before the launch, so the offset below is always 0 and the result replaces the
        // list instead of being appended.
        myVideoCurrentPage = 0
        viewModelScope.launch {
            // Shared with the draft load, so running both together clears the flag when either one
            // finishes.
            _isTimelineLoading.value = true
            val offset = myVideoCurrentPage * timelinePageSize
            // IO 线程执行数据库查询和列表构建，避免阻塞主线程
            val exportEntities = withContext(Dispatchers.IO) { loadExportVideoPage(this@StudioViewModel, offset) }
            val items = withContext(Dispatchers.IO) { buildExportTimelineItems(this@StudioViewModel, exportEntities) }
            // Replaces the whole list; pages loaded earlier are dropped.
            _myVideoList.value = items
            // A full page means more rows may exist: 20 rows give true, 13 give false.
            hasMoreMyVideo = exportEntities.size == timelinePageSize
            _isTimelineLoading.value = false
            updateHasMoreTimelineData()
        }
    }

    /**
     * 加载我的草稿列表（分页）
     * 第一页限制 timelinePageSize 条
     */
    fun loadMyDraftList() {
        // Same reset-to-first-page behaviour as loadMyVideoList.
        myDraftCurrentPage = 0
        viewModelScope.launch {
            _isTimelineLoading.value = true
            val offset = myDraftCurrentPage * timelinePageSize
            // IO 线程执行数据库查询，避免阻塞主线程
            val draftEntities = withContext(Dispatchers.IO) { loadDraftVideoPage(this@StudioViewModel, offset) }

            // Drafts are mapped right here; the draft path becomes the id, and the asset url
            // serves as both asset and thumbnail.
            val items = draftEntities.map { draftInfo ->
                val createdAt = Date(draftInfo.saveTime)
                TimelineEditStudioItem(
                    id = draftInfo.draftPath,
                    title = draftInfo.nameStr,
                    duration = VideoUtil.formatDuration(draftInfo.duration),
                    saveDate = createdAt,
                    updateDate = createdAt,
                    assetUrl = draftInfo.assetUrl,
                    type = TimelineEditStudioType.DRAFT,
                    draftPath = draftInfo.draftPath,
                    thumbnailPath = draftInfo.assetUrl
                )
            }
            _myDraftList.value = items
            // A full page of 20 means there may be more; a shorter page ends paging for drafts.
            hasMoreMyDraft = draftEntities.size == timelinePageSize
            _isTimelineLoading.value = false
            updateHasMoreTimelineData()
        }
    }

    /**
     * 更新 _hasMoreTimelineData 状态
     * 根据当前子 Tab 判断是否还有更多数据可加载
     */
    private fun updateHasMoreTimelineData() {
        // The flags are remembered per tab, so switching back to a tab restores whether it can
        // load more.
        _hasMoreTimelineData.value = when (_currentSubTab.value) {
            StudioSubTab.MY_VIDEO -> hasMoreMyVideo

            StudioSubTab.TIMELINE_DRAFT -> hasMoreMyDraft
            else -> false
        }
    }

    /**
     * 加载更多时间线数据
     * 根据当前子 Tab 加载下一页并追加显示
     */
    fun loadMoreTimelineData() {
        // Stops when the current tab has no more pages or any timeline load is running, so
        // overlapping scroll callbacks do not load the same page twice.
        if (!_hasMoreTimelineData.value || _isTimelineLoading.value) return
        viewModelScope.launch {
            // Set before the first suspension, so a second call made right away sees it and
            // returns.
            _isTimelineLoading.value = true
            when (_currentSubTab.value) {
                StudioSubTab.MY_VIDEO -> {
                    // 增加页码加载下一页
                    myVideoCurrentPage++
                    val offset = myVideoCurrentPage * timelinePageSize
                    // IO 线程执行数据库查询和列表构建，避免阻塞主线程
                    val exportEntities = withContext(Dispatchers.IO) { loadExportVideoPage(this@StudioViewModel, offset) }
                    val newItems = withContext(Dispatchers.IO) { buildExportTimelineItems(this@StudioViewModel, exportEntities) }
                    // Appends to the list; for example, a second load-more on videos reads offset
                    // 40 and adds rows 41 to 60.
                    _myVideoList.value = _myVideoList.value + newItems
                    hasMoreMyVideo = exportEntities.size == timelinePageSize
                }

                StudioSubTab.TIMELINE_DRAFT -> {
                    // 增加页码加载下一页
                    myDraftCurrentPage++
                    val offset = myDraftCurrentPage * timelinePageSize
                    // IO 线程执行数据库查询，避免阻塞主线程
                    val draftEntities = withContext(Dispatchers.IO) { loadDraftVideoPage(this@StudioViewModel, offset) }
                    // Same mapping as loadMyDraftList; a change to item fields must be made in
                    // both places.
                    val newItems = draftEntities.map { draftInfo ->
                        val createdAt = Date(draftInfo.saveTime)
                        TimelineEditStudioItem(
                            id = draftInfo.draftPath,
                            title = draftInfo.nameStr,
                            duration = VideoUtil.formatDuration(draftInfo.duration),
                            saveDate = createdAt,
                            updateDate = createdAt,
                            assetUrl = draftInfo.assetUrl,
                            type = TimelineEditStudioType.DRAFT,
                            draftPath = draftInfo.draftPath,
                            thumbnailPath = draftInfo.assetUrl
                        )
                    }
                    // Appends the new page after the pages already loaded.
                    _myDraftList.value = _myDraftList.value + newItems
                    hasMoreMyDraft = draftEntities.size == timelinePageSize
                }

                else -> {}
            }
            // Cleared after either branch, and also on the AI tabs, where nothing was loaded.
            _isTimelineLoading.value = false
            updateHasMoreTimelineData()
        }
    }

    /**
     * 刷新时间线数据
     */
    fun refreshTimelineData() {
        // Both lists restart at page 0 and lose any further pages loaded before.
        loadMyVideoList()
        loadMyDraftList()
    }

    /**
     * 切换时间线项的选择状态
     */
    fun toggleTimelineSelection(item: TimelineEditStudioItem) {
        // One shared set serves both timeline tabs, with ids from item.id.
        val current = _selectedTimelineIds.value.toMutableSet()
        if (current.contains(item.id)) {
            current.remove(item.id)
        } else {
            current.add(item.id)
        }
        _selectedTimelineIds.value = current
        updateSelectionState()
    }

    /**
     * 点击时间线/草稿项
     * 草稿(DRAFT)：设置 editDraftEvent
     * 已导出视频(EXPORTED)：设置 playVideoEvent
     */
    fun onTimelineItemClick(item: TimelineEditStudioItem) {
        // A draft opens the editor and an exported video opens playback; null or empty paths do
        // nothing.
        when (item.type) {
            TimelineEditStudioType.DRAFT -> {
                item.draftPath?.takeIf { it.isNotEmpty() }?.let {
                    _editDraftEvent.value = it
                }
            }

            TimelineEditStudioType.EXPORTED -> {
                // 已导出视频：播放
                item.assetUrl?.takeIf { it.isNotEmpty() }?.let {
                    _playVideoEvent.value = it
                }
            }
        }
    }

    /**
     * 时间线/草稿操作菜单点击
     */
    fun onTimelineItemMoreClick(item: TimelineEditStudioItem) {
        // The stored item stays the target of a later rename or delete until a dismiss method
        // clears it.
        _selectedTimelineForMenu.value = item
        _showTimelineMenu.value = true
    }

    /**
     * 关闭操作菜单
     */
    fun dismissTimelineMenu() {
        _showTimelineMenu.value = false
        _selectedTimelineForMenu.value = null
    }

    /**
     * 分享已导出视频
     */
    fun shareExportedVideo(item: TimelineEditStudioItem) {
        // Closing the menu first clears the target; this method uses its parameter, and a null
        // asset url sends no event.
        dismissTimelineMenu()
        item.assetUrl?.let { url ->
            _shareVideoEvent.value = Pair(url, item.title)
        }
    }

    /**
     * 打开重命名对话框
     */
    fun showRenameTimelineDialog(item: TimelineEditStudioItem) {
        // dismissTimelineMenu clears the target, so the item is set again right after.
        dismissTimelineMenu()
        _selectedTimelineForMenu.value = item
        _timelineRenameTitle.value = item.title
        _originalTimelineRenameTitle.value = item.title
        _showTimelineRenameDialog.value = true
    }

    /**
     * 更新重命名标题
     */
    fun updateTimelineRenameTitle(newTitle: String) {
        _timelineRenameTitle.value = newTitle
    }

    /**
     * 确认重命名
     */
    fun confirmRenameTimeline() {
        // The target is captured before dismissTimelineRenameDialog clears it.
        val selectedItem = _selectedTimelineForMenu.value ?: return
        val newTitle = _timelineRenameTitle.value.trim()
        // A title that is empty after trimming leaves the dialog open and changes nothing.
        if (newTitle.isEmpty()) return

        viewModelScope.launch {
            // Timeline lists are loaded once, not observed, so the helper copies the new name into
            // the local list by hand after the write.
            confirmRenameTimeline(selectedItem, newTitle)
        }
        // The dialog closes right after the launch and does not wait for the write.
        dismissTimelineRenameDialog()
    }

    /**
     * 关闭重命名对话框
     */
    fun dismissTimelineRenameDialog() {
        // Clears the shared menu target as well, so no later delete can pick up this item.
        _showTimelineRenameDialog.value = false
        _selectedTimelineForMenu.value = null
        _timelineRenameTitle.value = ""
        _originalTimelineRenameTitle.value = ""
    }

    /**
     * 复制草稿或视频
     */
    fun duplicateDraftVideo(item: TimelineEditStudioItem) {
        // The menu is closed before the copy runs, so the helper receives the item rather than
        // reading the menu target.
        dismissTimelineMenu()
        viewModelScope.launch {
            // Only drafts are duplicated (the exported-video menu has no duplicate); the action
            // copies the draft file, inserts the copy and reloads the lists.
            DuplicateDraftVideoAction(item, this@StudioViewModel)()
        }
    }

    /**
     * 删除已导出视频（先显示确认对话框）
     */
    fun deleteExportedVideoWithConfirm(item: TimelineEditStudioItem) {
        dismissTimelineMenu()
        // The target is set again after dismissTimelineMenu cleared it; deleteSelectedItems reads
        // it on the MY_VIDEO tab.
        _selectedTimelineForMenu.value = item
        _deleteDialogType.value = DeleteDialogType.EXPORTED_VIDEO
        _showDeleteDialog.value = true
    }

    /**
     * 删除草稿（先显示确认对话框）
     */
    fun deleteDraftVideoWithConfirm(item: TimelineEditStudioItem) {
        dismissTimelineMenu()
        // Read on the TIMELINE_DRAFT tab, where only a DRAFT target takes the single-item path.
        _selectedTimelineForMenu.value = item
        _deleteDialogType.value = DeleteDialogType.DRAFT
        _showDeleteDialog.value = true
    }

    /**
     * 从数据库中删除对应的 Timeline/Draft 项
     */
    fun deleteTimelineItem(item: TimelineEditStudioItem) {
        // Runs at once with no confirmation dialog and without touching selection state.
        viewModelScope.launch {
            // Drafts are deleted by draft path, exported videos by asset url, each from its table
            // and its in-memory list.
            DeleteTimelineItemAction(item, this@StudioViewModel)()
        }
    }

    // ================== Private Helpers ==================

    /**
     * 更新选中数量和全选状态
     */
    private fun updateSelectionState() {
        // The sub tab is read once, so both counts come from the same tab.
        val currentSubTab = _currentSubTab.value
        val selectedCount = when (currentSubTab) {
            StudioSubTab.AI_VIDEO -> _selectedAiVideoIds.value.size
            StudioSubTab.AI_MUSIC -> _selectedAiMusicIds.value.size
            // Both timeline tabs count the shared set.
            StudioSubTab.MY_VIDEO, StudioSubTab.TIMELINE_DRAFT -> _selectedTimelineIds.value.size
        }
        val totalCount = when (currentSubTab) {
            StudioSubTab.AI_VIDEO -> aiVideoList.value.size
            StudioSubTab.AI_MUSIC -> _aiMusicList.value.size
            StudioSubTab.MY_VIDEO -> _myVideoList.value.size

            StudioSubTab.TIMELINE_DRAFT -> _myDraftList.value.size
        }
        _selectedCount.value = selectedCount
        // For example, 3 selected of 3 gives true, 2 of 3 gives false, and 0 of 0 gives false
        // because of the greater-than-zero check.
        _isSelectAll.value = selectedCount > 0 && selectedCount == totalCount
    }

    /**
     * 获取当前选中的项目ID
     */
    fun getCurrentSelectedIds(): Set<String> {
        // The two timeline tabs return the same shared set.
        return when (_currentSubTab.value) {
            StudioSubTab.AI_VIDEO -> _selectedAiVideoIds.value
            StudioSubTab.AI_MUSIC -> _selectedAiMusicIds.value

            StudioSubTab.MY_VIDEO, StudioSubTab.TIMELINE_DRAFT -> _selectedTimelineIds.value
        }
    }

    /**
     * 全选/取消全选
     */
    fun toggleSelectAll() {
        // The flag is flipped, the set replaced, and then updateSelectionState recomputes it from
        // counts. On an empty list, select-all therefore ends false.
        val isAll = !_isSelectAll.value
        _isSelectAll.value = isAll
        when (_currentSubTab.value) {
            StudioSubTab.AI_VIDEO -> {
                _selectedAiVideoIds.value = if (isAll) {
                    // Selects every id in the combined list, including PROCESSING items, which
                    // canEnterSelectionMode does not count as selectable.
                    aiVideoList.value.map { it.id }.toSet()
                } else emptySet()
            }

            StudioSubTab.AI_MUSIC -> {
                _selectedAiMusicIds.value = if (isAll) {
                    _aiMusicList.value.map { it.id }.toSet()
                } else emptySet()
            }

            StudioSubTab.MY_VIDEO -> {
                _selectedTimelineIds.value = if (isAll) {
                    _myVideoList.value.map { it.id }.toSet()
                } else emptySet()
            }

            StudioSubTab.TIMELINE_DRAFT -> {
                _selectedTimelineIds.value = if (isAll) {
                    _myDraftList.value.map { it.id }.toSet()
                } else emptySet()
            }
        }
        // Keeps the count in step with the new set and corrects the select-all flag.
        updateSelectionState()
    }
}
