/*
 * Backs the tools screen by publishing five fixed tool cards, a claimable-task flag and a sign-in
 * task state as StateFlows. It also turns card and task taps into activity launches, each followed
 * by an analytics event. On construction it registers with the default EventBus, fills the cards,
 * reads points and sign-in state once, and starts an asynchronous tool-config load. onCleared
 * undoes the registration. The text-to-video, elements and frames taps query the config repository
 * only when tapped, and each has its own handling for a missing entry.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.ToolConfigRepository
import com.jalvomex.editor.slideshow.songs.record.album.event.SignInCompletedEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.PointsTaskState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsTaskActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToolsViewModel : ViewModel() {

    /**
     * Set once in init; nothing in this class changes the list afterward.
     */
    private val _toolCards = MutableStateFlow<List<ToolCardModel>>(emptyList())
    val toolCards: StateFlow<List<ToolCardModel>> = _toolCards.asStateFlow()

    private val _hasClaimableTask = MutableStateFlow(false)
    val hasClaimableTask: StateFlow<Boolean> = _hasClaimableTask.asStateFlow()

    /**
     * NORMAL once the user has signed in today or a sign-in completes, HAS_REWARD otherwise.
     */
    private val _taskState = MutableStateFlow(PointsTaskState.NORMAL)
    val taskState: StateFlow<PointsTaskState> = _taskState.asStateFlow()

    init {
        // Must be paired with the unregister in onCleared, or the default bus keeps a reference to
        // this ViewModel after it is cleared.
        EventBus.getDefault().register(this)
        setupToolCards()
        loadPointsData()
        loadToolConfig()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread whatever thread posts the event, so the StateFlow write always
     * happens there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignInCompleted(event: SignInCompletedEvent) {
        _taskState.value = PointsTaskState.NORMAL
    }

    private fun setupToolCards() {
        _toolCards.value = listOf(
            ToolCardModel(
                id = "video_editor",
                actionType = ToolActionType.VIDEO_EDITOR,
                size = ToolCardSize.LARGE
            ),
            ToolCardModel(
                id = "ai_music",
                actionType = ToolActionType.AI_MUSIC,
                size = ToolCardSize.MEDIUM
            ),
            ToolCardModel(
                id = "text_to_video",
                actionType = ToolActionType.TEXT_TO_VIDEO,
                size = ToolCardSize.MEDIUM
            ),
            ToolCardModel(
                id = "elements",
                actionType = ToolActionType.ELEMENTS,
                size = ToolCardSize.MEDIUM
            ),
            ToolCardModel(
                id = "frames",
                actionType = ToolActionType.FRAMES,
                size = ToolCardSize.MEDIUM
            )
        )
    }

    private fun loadPointsData() {
        val pointsManager = PointsManager.getInstance()
        // Read once at creation; nothing in this class refreshes this flag later.
        _hasClaimableTask.value = pointsManager.hasClaimableTask()
        // Example: if the user has not signed in today, the state starts as HAS_REWARD and stays
        // so until a SignInCompletedEvent sets NORMAL.
        _taskState.value = if (SPUtil.isSignedInToday()) {
            PointsTaskState.NORMAL
        } else {
            PointsTaskState.HAS_REWARD
        }
    }

    private fun loadToolConfig() {
        // The job runs in viewModelScope, so it is cancelled with the ViewModel. Its result is not
        // kept here; the click handlers query the repository when a card is tapped.
        viewModelScope.launch {
            ToolConfigRepository.ensureLoaded()
        }
    }

    fun onToolCardClick(context: Context, actionType: ToolActionType) {
        when (actionType) {
            ToolActionType.VIDEO_EDITOR -> {
                context.startActivity(AlbumViewActivity.newIntent(context))
                analysis("工具页_视频编辑")
            }

            ToolActionType.AI_MUSIC -> {
                AiMusicActivity.startActivity(context)
                analysis("工具页_AI音乐")
            }

            ToolActionType.TEXT_TO_VIDEO -> {
                // If no entry exists, the activity opens without preset material, category or
                // platform ids.
                val data = ToolConfigRepository.getMagicFxItemModel("texttovideo")
                if (data != null) {
                    TextToVideoActivity.startActivity(
                        context,
                        data.materialId,
                        data.categoryId,
                        data.platformId
                    )
                } else {
                    TextToVideoActivity.startActivity(context)
                }
                analysis("工具页_文生视频")
            }

            ToolActionType.ELEMENTS -> {
                // Unlike text-to-video, a missing entry still yields a model that carries only the
                // function key, so the upload screen always gets a non-null item.
                val data = ToolConfigRepository.getMagicFxItemModel("element")
                    ?: MagicFxItemModel(function = "element")
                MagicFxUploadActivity.startActivity(context, data)
                analysis("工具页_多主体")
            }

            ToolActionType.FRAMES -> {
                // Same fallback as ELEMENTS, keyed by "frame".
                val data = ToolConfigRepository.getMagicFxItemModel("frame")
                    ?: MagicFxItemModel(function = "frame")
                MagicFxUploadActivity.startActivity(context, data)
                analysis("工具页_首尾帧")
            }
        }
    }

    fun onTaskClick(context: Context) {
        // Opening tasks does not touch taskState; only SignInCompletedEvent resets it.
        PointsTaskActivity.startActivity(context)
        analysis("任务_点击")
    }
}
