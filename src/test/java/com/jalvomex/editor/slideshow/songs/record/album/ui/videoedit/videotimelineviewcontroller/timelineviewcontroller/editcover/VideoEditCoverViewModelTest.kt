/*
 * Renders real covers through `confirmCover` under Robolectric with native graphics, then decodes
 * the saved JPEG to check its pixels. Each test builds a `VideoEditCoverViewModel` on the editor's
 * player with an empty draft path, so files are written under the app's "covers" folder.
 * `awaitTrue` waits for the asynchronous save callback before the file is read.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.PlayerColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoEditCoverViewModelTest {
    @Test
    fun videoFrameCoverIsTheFrameOfTheClipUnderTheCoverTime() {
        val vm = editor()                                               // red 0..1 s, blue 1..3 s, photo
        // This is the second main-track clip, which lies at 1..3 s on the timeline.
        val blue = vm.uiState.value.clipList[1]
        ShadowMediaMetadataRetriever.addFrame(blue.clipFilePath, 500_000L,   // the blue clip's frame at 0.5 s
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val cover = VideoEditCoverViewModel()
        cover.init(ctx, vm.playManager, 0f, draftPath = "", existingCoverPath = "")
        // The time 1.5 falls in the blue clip. At offset 0.5 s it maps to 500 000 µs, the very
        // time the shadow retriever holds a frame for.
        cover.seekTo(1.5f)
        var path: String? = null
        cover.confirmCover(ctx) { path = it }
        awaitTrue { path != null }
        val saved = BitmapFactory.decodeFile(path)
        // The saved size equals the registered 12×7 frame, which shows the frame was used as is
        // and not rescaled or taken from another clip.
        assertEquals(12 to 7, saved.width to saved.height)
        // JPEG is lossy, so the blue channel at the centre pixel is allowed to be 8 off 255.
        assertEquals(255f, Color.valueOf(saved.getPixel(6, 3)).blue() * 255f, 8f)
    }

    @Test
    fun coverTextKeepsTheChosenFontAndBorder() {
        val vm = editor()
        // The helper repeats the whole flow each time. Confirming non-blank text opens the overlay
        // that the style calls below need, since they do nothing without it.
        fun render(fontIndex: Int): IntArray {                          // white title, red border, on a white photo
            val cover = VideoEditCoverViewModel()
            cover.init(ctx, vm.playManager, 0f, draftPath = "", existingCoverPath = "")
            cover.onAlbumPhotoSelected(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
            cover.startAddCoverText(); cover.confirmCoverTextInput("HOME")
            cover.onCoverTextBorderColorSelected(PlayerColors[9])
            // On the 160 px photo the text is 10 px, so border 5 gives a stroke of 5 × 3 × 10 / 50
            // = 3 px.
            cover.onCoverTextBorderChanged(5f)
            cover.onCoverTextFontSelected(LocalFontItems[fontIndex])
            var path: String? = null
            cover.confirmCover(ctx) { path = it }
            awaitTrue { path != null }
            val saved = BitmapFactory.decodeFile(path)
            // All pixels are read into one array so whole renders can be compared.
            return IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        }
        val helvetica = render(0)
        assertTrue(helvetica.any { Color.red(it) > 180 && Color.green(it) < 90 })   // the border is drawn in its colour
        assertFalse(helvetica.contentEquals(render(3)))                              // TitanOne draws other glyphs
    }
}
