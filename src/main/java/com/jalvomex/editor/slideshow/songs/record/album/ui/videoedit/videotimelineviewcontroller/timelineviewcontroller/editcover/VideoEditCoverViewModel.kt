/*
 * Builds a video cover as a JPEG, taken either from the shared player's timeline or from a picked
 * photo, with an optional styled text drawn on top. `init` must be called first: it stores the
 * player and draft path and may preload an existing cover as the photo. The seek, mode, photo and
 * text-style calls only change `uiState`. `confirmCover` takes a snapshot of that state, renders
 * off the main thread and reports the saved file's path. The preview picture itself comes from the
 * player's surface through `connectSurface`.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.CoverTextEffect
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.TimelineContext
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Cover page: the cover is a frame of the editor's timeline (VIDEO, previewed through the editor's
 * shared player) or an album photo (PHOTO), with an optional text drawn on it. [confirmCover]
 * renders it to a JPEG next to the draft (or in the app's files) and returns the path.
 */
class VideoEditCoverViewModel : ViewModel() {

    /**
     * Every change goes through `update` with `copy`, so each UI event replaces the whole state at
     * once and collectors always see a consistent snapshot.
     */
    private val _uiState = MutableStateFlow(VideoEditCoverUiState())
    internal val uiState: StateFlow<VideoEditCoverUiState> = _uiState.asStateFlow()

    /**
     * This is null before `init` and after `onCleared`. Every use goes through `?.`, so in those
     * states `clips` is empty, the duration is 0 and seeks only move the stored time.
     */
    private var player: YZPlayerManager? = null
    /**
     * When this is empty, `confirmCover` saves under a "covers" folder in the app's files instead
     * of beside the draft.
     */
    private var draftPath = ""

    /** Main-track clips of the shared player. */
    val clips: List<YZPlayerClip> get() = player?.videoArray?.toList().orEmpty()

    val timelineDurationSec: Float get() = player?.timelineDuration ?: 0f

    fun init(context: Context, manager: YZPlayerManager, currentTimeSec: Float, draftPath: String, existingCoverPath: String) {
        player = manager
        this.draftPath = draftPath
        _uiState.update { it.copy(currentTimeSec = currentTimeSec) }
        // A path that is empty or no longer on disk leaves the default mode alone. A readable
        // cover re-enters through `onAlbumPhotoSelected`, so the page reopens in PHOTO mode.
        if (existingCoverPath.isNotEmpty() && File(existingCoverPath).exists()) {
            BitmapUtils.decodeSampled(existingCoverPath, 1600)?.let { onAlbumPhotoSelected(it) }
        }
    }

    /** Shows the shared player's picture in the cover page's preview [window] at the cover time. */
    fun connectSurface(window: AmLiveWindow) {
        val manager = player ?: return
        try {
            // The player's timeline context is read by reflection. Any failure here or in the seek
            // below is logged and swallowed, which leaves the preview unconnected.
            val field = manager.javaClass.getDeclaredField("timelineContext")
            field.isAccessible = true
            (field.get(manager) as? TimelineContext)?.connectWindow(window)
            // This seek makes the newly connected window show the stored cover time rather than
            // wherever the player last stood.
            manager.playerSeek(_uiState.value.currentTimeSec)
        } catch (e: Exception) {
            Timber.e(e, "VideoEditCoverViewModel: connectSurface failed")
        }
    }

    fun seekTo(sec: Float) {
        // For example, on a 3 s timeline 1.5 stays 1.5, -1 becomes 0 and 5 becomes 3. With no
        // player the range is 0..0, so every input becomes 0.
        val t = sec.coerceIn(0f, timelineDurationSec.coerceAtLeast(0f))
        player?.playerSeek(t)
        _uiState.update { it.copy(currentTimeSec = t) }
    }

    fun selectMode(mode: CoverMode) = _uiState.update { it.copy(coverMode = mode) }

    /**
     * Picking a photo also switches to PHOTO mode, so a later `selectMode(VIDEO)` is needed to go
     * back to a timeline frame.
     */
    fun onAlbumPhotoSelected(bitmap: Bitmap) = _uiState.update { it.copy(albumPhoto = bitmap, coverMode = CoverMode.PHOTO) }

    /** Renders the cover (frame or photo, plus the text) to a JPEG and passes its path to [onSaved]. */
    fun confirmCover(context: Context, onSaved: (String) -> Unit) {
        // The state is read before `isCapturing` is set, so the render uses the mode, time and
        // text as they were at the moment of the call.
        val state = _uiState.value
        _uiState.update { it.copy(isCapturing = true) }
        viewModelScope.launch {
            val path = withContext(Dispatchers.IO) {
                try {
                    val base = when (state.coverMode) {
                        CoverMode.PHOTO -> state.albumPhoto
                        CoverMode.VIDEO -> frameAt(state.currentTimeSec)
                    } ?: return@withContext null
                    // Text is drawn onto a mutable copy, which keeps the stored photo or decoded
                    // frame unchanged.
                    val cover = base.copy(Bitmap.Config.ARGB_8888, true)
                    state.coverTextOverlay?.takeIf { it.text.isNotBlank() }?.let { drawText(cover, it, context) }
                    // A draft path with no parent folder falls back to the files directory itself,
                    // without the "covers" subfolder.
                    val dir = if (draftPath.isNotEmpty()) File(draftPath).parentFile ?: context.filesDir else File(context.filesDir, "covers")
                    dir.mkdirs()
                    // The millisecond timestamp in the name gives each confirm its own file, so
                    // earlier covers are not overwritten.
                    val out = File(dir, "cover_${System.currentTimeMillis()}.jpg")
                    FileOutputStream(out).use { cover.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    out.absolutePath
                } catch (e: Exception) {
                    Timber.e(e, "VideoEditCoverViewModel: confirmCover failed")
                    null
                }
            }
            // This runs back in `viewModelScope` after the IO work, whether the render succeeded
            // or not.
            _uiState.update { it.copy(isCapturing = false) }
            if (path != null) onSaved(path)
        }
    }

    /** The picture of the main-track clip under [timeSec] (a photo clip's image, a video clip's frame). */
    private fun frameAt(timeSec: Float): Bitmap? {
        // Both ends are inclusive, so at a shared boundary (red 0..1, blue 1..3, time 1.0) the
        // earlier clip wins. A time matched by no clip falls back to the first clip.
        val clip = clips.firstOrNull { timeSec >= it.clipInTrackIn && timeSec <= it.clipInTrackOut } ?: clips.firstOrNull() ?: return null
        val path = clip.clipFilePath ?: return null
        if (clip.mediaType == YZPlayerClipMediaType.Photo) return BitmapUtils.decodeSampled(path, 1600)
        // The timeline time is mapped into the source file. For example, a clip at 1..3 s with
        // trim-in 0 and speed 1 gives 0 + (1.5 - 1) × 1 = 0.5 s at time 1.5, which is 500 000 µs
        // below.
        val sourceSec = clip.clipTrimin + (timeSec - clip.clipInTrackIn).coerceAtLeast(0f) * clip.speed
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // `OPTION_CLOSEST_SYNC` returns the sync frame nearest that time, which can differ
            // from the exact frame.
            retriever.getFrameAtTime((sourceSec * 1_000_000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            // Release runs even when decoding throws, and its own failure is ignored so it cannot
            // hide the result.
            runCatching { retriever.release() }
        }
    }

    private fun drawText(bitmap: Bitmap, overlay: CoverTextOverlayState, context: Context) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The text size scales with the image, for example 160 px high gives 10 px text.
            textSize = bitmap.height / 16f
            color = overlay.textColor.copy(alpha = overlay.alpha).toArgb()
            // A font id not found in `LocalFontItems`, or a font without a path, falls back to the
            // default typeface. Bold and italic are applied on top either way.
            val font = LocalFontItems.firstOrNull { it.id == overlay.fontId }?.fontPath?.let { Typeface.createFromAsset(context.assets, it) }
            typeface = Typeface.create(font ?: Typeface.DEFAULT, (if (overlay.isBold) Typeface.BOLD else 0) or (if (overlay.isItalic) Typeface.ITALIC else 0))
            // With Canvas `drawText` the x position is the left edge, right edge or centre
            // according to this alignment.
            textAlign = when (overlay.textAlign) {
                EditTextAlignmentType.LEFT -> Paint.Align.LEFT
                EditTextAlignmentType.RIGHT -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            if (overlay.isShadow) setShadowLayer(4f, 2f, 2f, android.graphics.Color.BLACK)
        }
        val canvas = Canvas(bitmap)
        // The border is a stroke pass under the fill, carrying the shadow, as the editor's text engine draws it
        // (3 px a border step at its 50 px text).
        if (overlay.borderWidth > 0f) {
            // `cx` and `cy` are fractions of the bitmap size, and `cy` gives the text baseline,
            // not its top.
            canvas.drawText(overlay.text, overlay.cx * bitmap.width, overlay.cy * bitmap.height, Paint(paint).apply {
                style = Paint.Style.FILL_AND_STROKE
                // For example, border 5 at 10 px text gives 5 × 3 × 10 / 50 = 3 px of stroke.
                strokeWidth = overlay.borderWidth * 3f * textSize / 50f
                color = overlay.borderColor.copy(alpha = overlay.alpha).toArgb()
            })
            // The shadow stays on the border pass only, so the fill drawn next does not cast a
            // second shadow over the border.
            paint.clearShadowLayer()
        }
        canvas.drawText(overlay.text, overlay.cx * bitmap.width, overlay.cy * bitmap.height, paint)
    }

    // ── Cover text ──────────────────────────────────────────────────────────

    fun startAddCoverText() = _uiState.update {
        // Any existing text is offered as the starting input, and the style panel is closed while
        // typing.
        it.copy(showCoverTextInput = true, showCoverSubtitlePicker = false, coverTextInputInitial = it.coverTextOverlay?.text.orEmpty())
    }

    fun dismissCoverTextInput() = _uiState.update { it.copy(showCoverTextInput = false) }

    /** Sets the text (a blank text removes it) and opens the style panel. */
    fun confirmCoverTextInput(text: String) = _uiState.update {
        // A non-blank text keeps the existing overlay's style and position and replaces only its
        // words. The first text starts from `CoverTextOverlayState` defaults.
        if (text.isBlank()) it.copy(showCoverTextInput = false, coverTextOverlay = null)
        else it.copy(
            showCoverTextInput = false,
            showCoverSubtitlePicker = true,
            coverTextOverlay = (it.coverTextOverlay ?: CoverTextOverlayState()).copy(text = text),
        )
    }

    fun dismissCoverSubtitlePicker() = _uiState.update { it.copy(showCoverSubtitlePicker = false) }

    /**
     * Positions are kept as fractions in 0..1, so a drag past an edge pins the text to that edge.
     */
    fun updateCoverTextPosition(cx: Float, cy: Float) = updateOverlay { it.copy(cx = cx.coerceIn(0f, 1f), cy = cy.coerceIn(0f, 1f)) }

    fun onCoverTextKeyboardClick() = startAddCoverText()
    fun onCoverTextBoldToggle() = updateOverlay { it.copy(isBold = !it.isBold) }
    fun onCoverTextItalicToggle() = updateOverlay { it.copy(isItalic = !it.isItalic) }
    fun onCoverTextShadowToggle() = updateOverlay { it.copy(isShadow = !it.isShadow) }
    fun onCoverTextAlignChanged(align: EditTextAlignmentType) = updateOverlay { it.copy(textAlign = align) }
    fun onCoverTextAlphaChanged(alpha: Float) = updateOverlay { it.copy(alpha = alpha.coerceIn(0f, 1f)) }
    fun onCoverTextBorderChanged(width: Float) = updateOverlay { it.copy(borderWidth = width) }
    fun onCoverTextColorSelected(item: TextColorItem) = updateOverlay { it.copy(textColor = item.color) }
    fun onCoverTextBorderColorSelected(item: TextColorItem) = updateOverlay { it.copy(borderColor = item.color) }
    fun onCoverTextFontSelected(item: TextFontItem) = updateOverlay { it.copy(fontId = item.id) }
    fun onCoverTextEffectSelected(effect: CoverTextEffect) = updateOverlay { it.copy(coverEffect = effect) }

    /**
     * This leaves the state unchanged when no overlay exists, so style changes before any text is
     * confirmed are dropped.
     */
    private fun updateOverlay(change: (CoverTextOverlayState) -> CoverTextOverlayState) =
        _uiState.update { s -> s.coverTextOverlay?.let { s.copy(coverTextOverlay = change(it)) } ?: s }

    override fun onCleared() {
        super.onCleared()
        // Only this model's reference is cleared here. Nothing in this method stops or releases
        // the shared player.
        player = null
    }
}
