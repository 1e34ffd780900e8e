/*
 * Immutable snapshot of one screen's state: picked bitmaps for single, paired, first/last-frame,
 * element and image-to-video modes, with the originals kept beside some of them, plus sample URLs
 * and ratios, prompts, the chosen ratio, points and alert flags, and the face-choose sheet. As a
 * data class, each change makes a new instance via copy, leaving unchanged fields shared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.CourseType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.RatioType

/**
 * The element lists start with three null slots and three empty URLs, so they are used by position
 * 0 to 2. requiredPoints is text that starts as "0". selectedFaceIndex starts at 0 even while
 * faceChooseCroppedBitmaps is empty.
 */
data class MagicFxUploadUiState(
    val uploadTwoImages: Boolean = true,
    val startBtnEnabled: Boolean = false,

    // Effect images (upload mode)
    val singleImage: Bitmap? = null,
    val leftImage: Bitmap? = null,
    val rightImage: Bitmap? = null,
    val frameFirstImage: Bitmap? = null,
    val frameLastImage: Bitmap? = null,

    // Original frame images
    val frameFirstOriginalImage: Bitmap? = null,
    val frameLastOriginalImage: Bitmap? = null,

    // Element images
    val elementImages: List<Bitmap?> = listOf(null, null, null),
    val elementOriginalImages: List<Bitmap?> = listOf(null, null, null),

    // Image animation images (single image)
    val imageToVideoImage: Bitmap? = null,

    // Sample URLs & aspect ratios
    val frameFirstSampleUrl: String = "",
    val frameLastSampleUrl: String = "",
    val elementSampleUrls: List<String> = listOf("", "", ""),
    val frameFirstSampleRatio: Float = 0f,
    val frameLastSampleRatio: Float = 0f,

    // Prompts
    val framePrompt: String = "",
    val elementPrompt: String = "",
    val imageToVideoPrompt: String = "",

    val selectedRatio: RatioType = RatioType.SQUARE,

    // Points
    val requiredPoints: String = "0",
    val showPointsBadge: Boolean = false,
    val showCourseType: CourseType? = null,
    val showPointsTypeInvalidAlert: Boolean = false,

    val showConcurrentLimitAlert: Boolean = false,
    val concurrentLimitMaxCount: Int = 1,

    // Face detection — true while detecting
    val isDetectingFace: Boolean = false,

    // Face-choose bottom sheet
    val showFaceChooseSheet: Boolean = false,
    val faceChooseFullImage: Bitmap? = null,
    val faceChooseCroppedBitmaps: List<Bitmap> = emptyList(),
    val selectedFaceIndex: Int = 0
)
