/*
 * Holds the MagicFx upload page state in one MutableStateFlow and changes it only through copy
 * updates, so the screen always redraws from a single snapshot. init must run first. It sets the
 * template model, which every method reads through functionType, and it seeds the samples, prompt,
 * ratio and points cost. Each change to images or detection ends in refreshStartEnabled, which
 * recomputes the start flag for the function type. On start, onStartClick checks points and the
 * concurrency cap. It then builds the export model on the IO dispatcher from the state captured at
 * the tap.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.CourseType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.RatioType
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsCanConsumableStatus
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * MagicFx upload page: holds the picked (and cropped) photos of the template's function, the
 * prompt and ratio, runs face detection for face swap, and on start runs the points gate and the
 * concurrency cap before handing a filled [MagicFxItemModel] to the export page.
 */
class MagicFxUploadViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(MagicFxUploadUiState())
    val uiState: StateFlow<MagicFxUploadUiState> = _uiState.asStateFlow()

    /**
     * One buffer slot lets tryEmit succeed from non-suspending code; these flows keep no replay,
     * so an event emitted while nothing collects is lost.
     */
    private val _openPointsPurchaseEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openPointsPurchaseEvent: SharedFlow<Unit> = _openPointsPurchaseEvent.asSharedFlow()

    private val _openSubscribeEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openSubscribeEvent: SharedFlow<Unit> = _openSubscribeEvent.asSharedFlow()

    /** String resource ids to show as a toast. */
    private val _toastEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<Int> = _toastEvent.asSharedFlow()

    var model: MagicFxItemModel = MagicFxItemModel()
        private set
    var comeInHome: Boolean = false
        private set

    /**
     * Read fresh on every access, so it follows the model set by init; before init it comes from a
     * default MagicFxItemModel.
     */
    val functionType: AiFunctionType
        get() = AiFunctionType.fromString(model.function)

    fun init(model: MagicFxItemModel, comeInHome: Boolean, showCourse: Boolean) {
        this.model = model
        this.comeInHome = comeInHome
        // Sample images come keyed by slot 1..3: slot 1 and 2 are the first/last frame.
        val samples = parseJsonObject(model.sampleImageUrls)
        // Sizes are read as an object of {"<slot>": {"w": .., "h": ..}}.
        val sizes = parseJsonObject(model.sampleImageSizesJson)
        fun sample(slot: Int) = samples?.optString(slot.toString(), "") ?: ""
        // Width over height of a sample, e.g. w 720 and h 1280 give 0.5625; a missing slot or an h
        // of 0 gives 0f.
        fun ratio(slot: Int): Float {
            val wh = sizes?.optJSONObject(slot.toString()) ?: return 0f
            val h = wh.optInt("h")
            return if (h > 0) wh.optInt("w") / h.toFloat() else 0f
        }
        val type = functionType
        // Replaces the whole state, so calling init again clears any picked photos. The template's
        // materialPaper prefills only the prompt of its own function, and an aspectRatio that
        // matches no RatioType displayText falls back to SQUARE.
        _uiState.value = MagicFxUploadUiState(
            uploadTwoImages = type == AiFunctionType.FUSION,
            frameFirstSampleUrl = sample(1),
            frameLastSampleUrl = sample(2),
            frameFirstSampleRatio = ratio(1),
            frameLastSampleRatio = ratio(2),
            elementSampleUrls = listOf(sample(1), sample(2), sample(3)),
            framePrompt = if (type == AiFunctionType.FRAME) model.materialPaper else "",
            elementPrompt = if (type == AiFunctionType.ELEMENT) model.materialPaper else "",
            imageToVideoPrompt = if (type == AiFunctionType.IMAGE_TO_VIDEO) model.materialPaper else "",
            selectedRatio = RatioType.entries.firstOrNull { it.displayText == model.aspectRatio } ?: RatioType.SQUARE,
            showCourseType = if (showCourse) courseTypeOf(type) else null,
        )
        loadPointsCost()
        refreshStartEnabled()
    }

    private fun courseTypeOf(type: AiFunctionType): CourseType? = when (type) {
        AiFunctionType.FUSION -> CourseType.FUSION
        AiFunctionType.FRAME -> CourseType.FRAME
        AiFunctionType.ELEMENT -> CourseType.ELEMENT
        AiFunctionType.VIDEO_FACE_SWAP -> CourseType.FACE_SWAP
        else -> null
    }

    /**
     * Empty and malformed JSON both yield null, which the sample and ratio helpers turn into ""
     * and 0f.
     */
    private fun parseJsonObject(json: String): JSONObject? =
        if (json.isEmpty()) null else try { JSONObject(json) } catch (_: Exception) { null }

    private fun loadPointsCost() {
        val cost = PointsManager.getInstance().getRequiredFunctionPointsString(model.categoryId)
        // The badge hides only when the cost string is exactly "0".
        _uiState.update { it.copy(requiredPoints = cost, showPointsBadge = cost != "0") }
    }

    // ─── Picked images ────────────────────────────────────────────────────────────────────────

    /** A picked (or cropped) image for the slot [type] of the current function. */
    fun onImagePicked(bitmap: Bitmap, type: UploadItemType) {
        // For face swap the bitmap goes to detection instead of straight into the state.
        when (functionType) {
            AiFunctionType.FRAME -> _uiState.update {
                if (type == UploadItemType.TWO_RIGHT) it.copy(frameLastImage = bitmap) else it.copy(frameFirstImage = bitmap)
            }
            AiFunctionType.FUSION -> _uiState.update {
                if (type == UploadItemType.TWO_RIGHT) it.copy(rightImage = bitmap) else it.copy(leftImage = bitmap)
            }
            AiFunctionType.IMAGE_TO_VIDEO -> _uiState.update { it.copy(imageToVideoImage = bitmap) }
            AiFunctionType.VIDEO_FACE_SWAP -> detectFaces(bitmap)
            else -> _uiState.update { it.copy(singleImage = bitmap) }
        }
        // For face swap this runs after detectFaces has already set isDetectingFace, so start
        // stays disabled until detection finishes.
        refreshStartEnabled()
    }

    /** An uncropped frame photo from the album: shown until a crop replaces it. */
    fun onFrameOriginalImagePicked(bitmap: Bitmap, type: UploadItemType) {
        // The uncropped photo fills both the original and the displayed slot; a later crop through
        // onImagePicked replaces only the displayed one.
        _uiState.update {
            if (type == UploadItemType.TWO_RIGHT) it.copy(frameLastOriginalImage = bitmap, frameLastImage = bitmap)
            else it.copy(frameFirstOriginalImage = bitmap, frameFirstImage = bitmap)
        }
        refreshStartEnabled()
    }

    fun onElementOriginalImagePicked(bitmap: Bitmap, index: Int) {
        // An index outside 0..size-1 matches no entry in replace and leaves both lists unchanged.
        _uiState.update {
            it.copy(
                elementOriginalImages = it.elementOriginalImages.replace(index, bitmap),
                elementImages = it.elementImages.replace(index, bitmap),
            )
        }
        refreshStartEnabled()
    }

    /** The cropped element photo; the original stays for a later re-crop. */
    fun onElementImagePicked(bitmap: Bitmap, index: Int) {
        _uiState.update { it.copy(elementImages = it.elementImages.replace(index, bitmap)) }
        refreshStartEnabled()
    }

    fun removeElementImage(index: Int) {
        // The sample URL is cleared too, so the slot shows empty instead of falling back to the
        // sample, and start turns off if no other slot is filled.
        _uiState.update {
            it.copy(
                elementOriginalImages = it.elementOriginalImages.replace(index, null),
                elementImages = it.elementImages.replace(index, null),
                elementSampleUrls = it.elementSampleUrls.mapIndexed { i, url -> if (i == index) "" else url },
            )
        }
        refreshStartEnabled()
    }

    private fun List<Bitmap?>.replace(index: Int, bitmap: Bitmap?): List<Bitmap?> =
        mapIndexed { i, b -> if (i == index) bitmap else b }

    fun onPromptChange(text: String) {
        // FRAME and ELEMENT have their own fields; every other function, image-to-video included,
        // writes imageToVideoPrompt.
        _uiState.update {
            when (functionType) {
                AiFunctionType.FRAME -> it.copy(framePrompt = text)
                AiFunctionType.ELEMENT -> it.copy(elementPrompt = text)
                else -> it.copy(imageToVideoPrompt = text)
            }
        }
    }

    fun selectRatio(ratio: RatioType) {
        _uiState.update { it.copy(selectedRatio = ratio) }
    }

    fun dismissCourse() {
        _uiState.update { it.copy(showCourseType = null) }
    }

    fun dismissPointsTypeInvalidAlert() {
        _uiState.update { it.copy(showPointsTypeInvalidAlert = false) }
    }

    fun retryLoadPointsConfigs() {
        dismissPointsTypeInvalidAlert()
        // The alert closes at once; the configs reload suspends, and the cost is read again only
        // after it returns.
        viewModelScope.launch {
            PointsManager.getInstance().getFunctionPointsConfigs()
            loadPointsCost()
        }
    }

    fun dismissConcurrentLimitAlert() {
        _uiState.update { it.copy(showConcurrentLimitAlert = false) }
    }

    // ─── Face swap: detection and choice ──────────────────────────────────────────────────────

    /**
     * Finds the faces of the picked photo. Several faces open the choice sheet; one face is
     * chosen at once; with none the whole photo is used.
     */
    private fun detectFaces(bitmap: Bitmap) {
        // Clears faces left from a previous photo and resets the choice to 0 before detection
        // starts, so an old index cannot point into the new list.
        _uiState.update {
            it.copy(singleImage = bitmap, isDetectingFace = true, faceChooseCroppedBitmaps = emptyList(), selectedFaceIndex = 0)
        }
        viewModelScope.launch {
            val faces = detectCroppedFaces(bitmap)
            // The sheet opens only for two or more faces; with exactly one face, index 0 already
            // selects it.
            _uiState.update {
                it.copy(
                    isDetectingFace = false,
                    faceChooseFullImage = bitmap,
                    faceChooseCroppedBitmaps = faces,
                    showFaceChooseSheet = faces.size > 1,
                )
            }
            refreshStartEnabled()
        }
    }

    fun onSelectFace(index: Int) {
        _uiState.update { it.copy(selectedFaceIndex = index) }
    }

    fun dismissFaceChooseSheet() {
        _uiState.update { it.copy(showFaceChooseSheet = false) }
    }

    /**
     * For FRAME each slot counts as filled by a photo or by a sample URL; ELEMENT needs just one
     * photo or sample among its three slots; face swap also waits for detection to end.
     */
    private fun refreshStartEnabled() {
        _uiState.update { s ->
            val enabled = when (functionType) {
                AiFunctionType.FUSION -> s.leftImage != null && s.rightImage != null
                AiFunctionType.IMAGE_TO_VIDEO -> s.imageToVideoImage != null
                AiFunctionType.FRAME -> (s.frameFirstImage != null || s.frameFirstSampleUrl.isNotEmpty()) &&
                    (s.frameLastImage != null || s.frameLastSampleUrl.isNotEmpty())
                AiFunctionType.ELEMENT -> s.elementImages.any { it != null } || s.elementSampleUrls.any { it.isNotEmpty() }
                AiFunctionType.VIDEO_FACE_SWAP -> s.singleImage != null && !s.isDetectingFace
                else -> s.singleImage != null
            }
            s.copy(startBtnEnabled = enabled)
        }
    }

    // ─── Start ────────────────────────────────────────────────────────────────────────────────

    /**
     * Runs the points gate for the template's consume type and the concurrency cap, then saves
     * the photos and hands the filled model to [onExport].
     */
    fun onStartClick(onExport: (MagicFxItemModel) -> Unit) {
        // A snapshot taken at the tap; edits made while the cap check runs do not reach the export
        // model.
        val state = _uiState.value
        if (!state.startBtnEnabled) return
        // Statuses that return stop the start. For VIP users NEED_VIP falls through to the cap
        // check, just as AVAILABLE does.
        when (PointsManager.getInstance().judgePointsCanUse(model.categoryId)) {
            PointsCanConsumableStatus.TYPE_INVALID -> {
                _uiState.update { it.copy(showPointsTypeInvalidAlert = true) }
                return
            }
            // Shows a toast and stops.
            PointsCanConsumableStatus.INVALID -> {
                _toastEvent.tryEmit(R.string.fp269)
                return
            }
            // With no usable points, VIP users go to buy points and other users to subscribe.
            PointsCanConsumableStatus.UNAVAILABLE -> {
                if (App.get().isVip()) _openPointsPurchaseEvent.tryEmit(Unit) else _openSubscribeEvent.tryEmit(Unit)
                return
            }
            PointsCanConsumableStatus.NEED_VIP -> {
                if (!App.get().isVip()) {
                    _openSubscribeEvent.tryEmit(Unit)
                    return
                }
            }
            PointsCanConsumableStatus.AVAILABLE -> {}
        }
        viewModelScope.launch {
            // The running count is taken on IO; e.g. a limit of 2 with 2 already running shows the
            // alert with 2 and stops.
            val limit = FirebaseRemoteConfigs.getInstance().maxConcurrentCount
            val running = withContext(Dispatchers.IO) { countRunningMagicFxWork() }
            if (running >= limit) {
                _uiState.update { it.copy(showConcurrentLimitAlert = true, concurrentLimitMaxCount = limit) }
                return@launch
            }
            // withContext resumes in the launching main context, so onExport runs on the main
            // thread with the built model.
            onExport(withContext(Dispatchers.IO) { buildExportModel(state) })
        }
    }

    /**
     * Fills the upload fields for each function from the captured state; the non-null assertions
     * depend on refreshStartEnabled having required those photos before start was enabled.
     */
    private suspend fun buildExportModel(state: MagicFxUploadUiState): MagicFxItemModel {
        var uploadImagePath = ""
        var uploadImagePaths = ""
        var prompt = model.prompt
        var selectedFaceIds = ""
        when (functionType) {
            AiFunctionType.FUSION -> uploadImagePath = saveUploadSingle(sideBySide(state.leftImage!!, state.rightImage!!))
            AiFunctionType.IMAGE_TO_VIDEO -> {
                uploadImagePath = saveImageToVideoImage(state)
                prompt = state.imageToVideoPrompt
            }
            AiFunctionType.FRAME -> {
                // A missing frame photo falls back to its sample URL, so the pair can mix a saved
                // path and a URL.
                val first = if (state.frameFirstImage != null) saveFrameFirstImage(state) else state.frameFirstSampleUrl
                val last = if (state.frameLastImage != null) saveFrameLastImage(state) else state.frameLastSampleUrl
                uploadImagePath = first
                // A two-entry JSON array of the first frame, then the last; uploadImagePath
                // repeats the first.
                uploadImagePaths = JSONArray(listOf(first, last)).toString()
                prompt = state.framePrompt
            }
            AiFunctionType.ELEMENT -> {
                uploadImagePaths = JSONArray().also { putElementPaths(state, it) }.toString()
                prompt = state.elementPrompt
            }
            AiFunctionType.VIDEO_FACE_SWAP -> {
                // A cropped face at the chosen index is uploaded and its index is recorded, e.g.
                // index 1 gives ["1"]; with no faces detected the whole photo is uploaded and
                // selectedFaceIds stays empty.
                val face = state.faceChooseCroppedBitmaps.getOrNull(state.selectedFaceIndex)
                uploadImagePath = saveUploadSingle(face ?: state.singleImage!!)
                if (face != null) selectedFaceIds = JSONArray(listOf(state.selectedFaceIndex.toString())).toString()
            }
            else -> uploadImagePath = saveUploadSingle(state.singleImage!!)
        }
        // Only these fields change; every other template field carries over through copy.
        return model.copy(
            uploadImagePath = uploadImagePath,
            uploadImagePaths = uploadImagePaths,
            prompt = prompt,
            aspectRatio = state.selectedRatio.displayText,
            selectedFaceIds = selectedFaceIds,
        )
    }

    /** The two fusion photos side by side at the height of the left one. */
    private fun sideBySide(left: Bitmap, right: Bitmap): Bitmap {
        // e.g. left 800×600 and right 400×300: h is 600, rightW is 400*600/300 = 800, and the
        // output is 1600×600 with the right photo scaled into the second half.
        val h = left.height
        // coerceAtLeast(1) keeps the right part at least one pixel wide when scaling rounds down
        // to 0.
        val rightW = (right.width * h / right.height.toFloat()).toInt().coerceAtLeast(1)
        val out = Bitmap.createBitmap(left.width + rightW, h, Bitmap.Config.ARGB_8888)
        Canvas(out).apply {
            drawBitmap(left, 0f, 0f, null)
            drawBitmap(right, null, Rect(left.width, 0, left.width + rightW, h), null)
        }
        return out
    }

    /** Writes [bitmap] as a JPEG under the cache folder; "" when there is no bitmap or it fails. */
    suspend fun saveBitmapToTempFile(bitmap: Bitmap?, name: String): String = withContext(Dispatchers.IO) {
        // With no bitmap it returns "" before touching the disk.
        bitmap ?: return@withContext ""
        try {
            // mkdirs runs on every call to create the folder if it is missing; a file with the
            // same name is overwritten.
            val dir = File(getApplication<Application>().cacheDir, "magicfx").apply { mkdirs() }
            val file = File(dir, name)
            // JPEG at quality 90, so any transparency is dropped.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
