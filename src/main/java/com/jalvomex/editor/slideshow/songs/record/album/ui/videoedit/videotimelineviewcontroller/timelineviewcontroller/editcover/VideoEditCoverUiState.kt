package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.graphics.Bitmap

/**
 * Defaults are the opening state: video cover at time 0, no album photo, no open input or picker,
 * no overlay.
 */
internal data class VideoEditCoverUiState(
    val coverMode: CoverMode = CoverMode.VIDEO,
    /** 当前视频帧时间（秒） */
    val currentTimeSec: Float = 0f,
    /** 相册封面模式下用户选中的照片；null 表示未选择 */
    val albumPhoto: Bitmap? = null,
    val isCapturing: Boolean = false,
    val showCoverTextInput: Boolean = false,
    val coverTextInputInitial: String = "",
    val showCoverSubtitlePicker: Boolean = false,
    val coverTextOverlay: CoverTextOverlayState? = null,
)
