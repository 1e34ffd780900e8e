/*
 * Shows a full-screen recording page over the video editor and reuses the editor's active
 * VideoEditViewModel instead of creating its own. Callers open it through startActivity or
 * createIntent with a timeline start second, and onCreate reads that value back. The page then
 * switches the editor to the DUB tool and draws the recording controls at the bottom. The
 * recording callbacks turn the play manager's recordingAudioSwtich flag off and on, and that flag
 * decides whether a tap on the empty area closes the page. Every close path goes through
 * finishWithPendingResult, which restores the audio switches, returns to the music submenu and
 * sets the latest recording path as the result when one exists.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditTool
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditUiState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditViewModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.backToMusicSubMenu
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.selectTool
import timber.log.Timber

/**
 * 全屏打开的实时录音页：
 * - 背景透明，点击透明区域在录音后保存并退出；
 * - 底部控件区由 [VideoEditForTimelineAudioView] 绘制。
 */
class VideoEditDubActivity : ComponentActivity() {

    companion object {
        /**
         * Extra key for the recorded file path that finishWithPendingResult puts in the result
         * Intent.
         */
        const val KEY_RESULT_RECORD_PATH = "key_result_record_path"
        /**
         * Extra key for the timeline second where recording starts; onCreate reads it as a Float.
         */
        const val KEY_RECORDING_START_SECOND = "key_recording_start_second"

        /**
         * Builds the launch Intent and stores the start second under KEY_RECORDING_START_SECOND.
         */
        fun createIntent(context: Context, recordingStartSecond: Float): Intent {
            return Intent(context, VideoEditDubActivity::class.java).apply {
                putExtra(KEY_RECORDING_START_SECOND, recordingStartSecond)
            }
        }

        /**
         * Only an Activity context gets the slide-in animation, and the exit animation of 0 is
         * overridden again in finish; any other context starts the page with the default
         * transition.
         */
        fun startActivity(context: Context, recordingStartSecond: Float) {
            context.startActivity(createIntent(context, recordingStartSecond))
            @Suppress("DEPRECATION")
            if (context is Activity) {
                // 由 slide_in_bottom 从底部推入；关闭时 [finish] 覆盖为 no animation（见下方）。
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 返回键被忽略：只能通过点击透明区域或录音完成回调退出。
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { /* 故意为空：返回键忽略 */ }
        })
        // API 26 上不固定竖屏方向。
        if (Build.VERSION.SDK_INT != 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The status bar is transparent, and the navigation bar uses the same dark color that the
        // next statement also writes straight to the window.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#282727")),
        )
        // 导航栏固定深色。
        window.navigationBarColor = Color.parseColor("#282727")
        // When the extra is missing the value is 0f, so the recording view starts at timeline time
        // zero.
        val recordingStartSecond = intent.getFloatExtra(KEY_RECORDING_START_SECOND, 0f)
        setContent {
            // 固定使用深色主题，不使用动态配色。
            com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme(
                darkTheme = true,
                dynamicColor = false,
            ) {
                // 复用当前处于激活状态的编辑 ViewModel。
                val videoEditViewModel = remember { VideoEditViewModel.active }
                // If no view model is active, the state below holds null and the branch further
                // down closes the page.
                val uiFlow = videoEditViewModel?.uiState
                val activeUiState = uiFlow?.collectAsState()
                    ?: mutableStateOf<VideoEditUiState?>(null)
                // Keyed on the view model, so selectTool(DUB) runs once per view model instance
                // and not on every recomposition.
                remember(videoEditViewModel) {
                    videoEditViewModel?.let { vm ->
                        vm.selectTool(VideoEditTool.DUB)
                    }
                }
                // Logs once per view model instance for the same reason.
                remember(videoEditViewModel) {
                    Timber.tag("VideoEditDubActivity").d("activeViewModel=${videoEditViewModel != null}")
                }
                val vm = videoEditViewModel
                // finish is called from inside composition, and the overridden finish also removes
                // the exit animation.
                if (vm == null || activeUiState.value == null) {
                    // 没有可用的编辑会话时直接关闭本页。
                    finish()
                } else {
                    // 最近一次录音文件的路径，保存时作为结果返回。
                    val sessionFolder = remember {
                        // Stays null until onFinishRecord runs, so confirming or tapping out
                        // before any recording finishes sets no result.
                        mutableStateOf<String?>(null)
                    }

                    // 恢复播放器音频开关、回到音乐子菜单，并把录音路径（如有）作为结果返回后关闭。
                    fun finishWithPendingResult() {
                        // Closing always turns the recording flag back on and sets the video audio
                        // from isOriginalSoundOn, whatever state the recording left them in.
                        vm.playManager.recordingAudioSwtich = true
                        vm.playManager.videoAudioSwtich = vm.uiState.value.isOriginalSoundOn
                        // Audio state is restored before the submenu change and before the result
                        // and finish.
                        vm.backToMusicSubMenu()
                        val rp = sessionFolder.value
                        if (rp != null) {
                            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT_RECORD_PATH, rp))
                        }
                        finish()
                    }

                    // A tap closes the page only while recordingAudioSwtich is true. onStartRecord
                    // sets it to true and onFinishRecord clears it. A tap during a recording
                    // therefore closes with the path of an earlier recording, or with none. After
                    // a recording ends, taps do nothing.
                    val saveDubAndFinishWithResult = remember(vm, this@VideoEditDubActivity) {
                        {
                            if (vm.playManager.recordingAudioSwtich) {
                                finishWithPendingResult()
                            }
                        }
                    }
                    val timelineActivityModifier = Modifier
                        .fillMaxSize()
                        .background(androidx.compose.ui.graphics.Color.Transparent)
                        // 点击透明区域：无点击反馈，录音开关打开时保存并退出。
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { saveDubAndFinishWithResult() }
                        )
                    // The Box fills the screen, so a tap anywhere outside the bottom controls
                    // reaches the clickable on this modifier.
                    Box(modifier = timelineActivityModifier, contentAlignment = Alignment.TopStart) {
                        // The play manager is passed as the timeline, together with the start
                        // second read from the Intent.
                        VideoEditForTimelineAudioView(
                            timeline = vm.playManager,
                            recordTimelineTime = recordingStartSecond,
                            callbacks = AudioViewCallbacks(
                                onStartRecord = remember(vm) {
                                    {
                                        // Playback is paused before the flag is set, so recording
                                        // does not begin while the player is running.
                                        vm.pauseIfPlaying()
                                        vm.playManager.recordingAudioSwtich = true
                                    }
                                },
                                onFinishRecord = remember(vm) {
                                    { sessionPath: String ->
                                        sessionFolder.value = sessionPath
                                        vm.playManager.recordingAudioSwtich = false
                                        // The flag is cleared before playback restarts. The page
                                        // then closes through onConfirm, not
                                        // through a tap.
                                        vm.startPlayForRecording()
                                    }
                                },
                                onConfirm = remember(vm, this@VideoEditDubActivity) {
                                    { finishWithPendingResult() }
                                },
                            ),
                            autoStopFlow = vm.dubAutoStopEvent,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                // 底部控件区高度。
                                .height(200.dp)
                                .navigationBarsPadding()
                                // 吃掉底部控件区上的点击，避免穿透到父 Box 被误当成「点视频区退出」。
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = remember { {} },
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * The zero-zero transition runs after super.finish, so every close, including the early finish
     * during composition, leaves without an exit animation.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, 0)
    }
}
