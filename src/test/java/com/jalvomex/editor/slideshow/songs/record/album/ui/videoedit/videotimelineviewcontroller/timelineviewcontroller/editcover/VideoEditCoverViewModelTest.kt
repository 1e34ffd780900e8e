/*
 * Checks that a cover taken from a video frame comes from the clip under the chosen time, at that
 * clip's own offset. The editor from EditorTestMedia holds a red 1 s clip followed by a blue 2 s
 * clip. Robolectric's metadata retriever is given one blue frame for the blue clip, so only the
 * right clip and offset can produce a blue cover.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import org.junit.Assert.assertEquals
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
        val blue = vm.uiState.value.clipList[1]
        // Cover time 1.5 s falls in the blue clip, which starts at 1 s. The frame is therefore
        // requested at 1.5 − 1 = 0.5 s, which is 500 000 µs.
        ShadowMediaMetadataRetriever.addFrame(blue.clipFilePath, 500_000L,   // the blue clip's frame at 0.5 s
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val cover = VideoEditCoverViewModel()
        cover.init(ctx, vm.playManager, 0f, draftPath = "", existingCoverPath = "")
        cover.seekTo(1.5f)
        var path: String? = null
        // confirmCover reports the saved path through the callback, asynchronously; awaitTrue
        // spins the looper until that path arrives.
        cover.confirmCover(ctx) { path = it }
        awaitTrue { path != null }
        val saved = BitmapFactory.decodeFile(path)
        // The saved image keeps the frame's 12x7 size.
        assertEquals(12 to 7, saved.width to saved.height)
        // The centre pixel at (6, 3) must be blue, within 8 of 255.
        assertEquals(255f, Color.valueOf(saved.getPixel(6, 3)).blue() * 255f, 8f)
    }
}
