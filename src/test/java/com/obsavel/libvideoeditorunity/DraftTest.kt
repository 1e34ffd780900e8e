/*
 * Robolectric tests that build a timeline, write its manager through ManagerOutputStream to a
 * file, read it back with ManagerInputStream and rebuild it with unArchivePlayerManagerWith. Each
 * test then checks the result against the original: the clips and duration in one, the transitions
 * a theme created in the other. Each test writes its own file under EngineTestMedia.dir.
 */
package com.obsavel.libvideoeditorunity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.ManagerInputStream
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.ManagerOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DraftTest {
    /**
     * Flattens the video, music and sticker clips, in that order, into rows that can be compared.
     * Only the file name is kept, so a reloaded clip that points at the same file in another
     * directory still compares equal.
     */
    private fun YZPlayerManager.summary() = (videoArray + musicArray + stickerArray).map {
        listOf(it.mediaType, File(it.clipFilePath).name, it.clipTrimin, it.clipTrimout, it.clipInTrackIn, it.clipInTrackOut)
    }

    @Test
    fun draftSavedToFileLoadsBackWithTheSameClips() {
        val pm = EngineTestMedia.timeline()
        pm.videoArray[1].clipTrimin = 0.5f
        pm.addSoundClipWithPath(EngineTestMedia.wav("tone.wav", 2), YZPlayerClipMediaType.Music).apply {
            clipInTrackIn = 3f
            clipInTrackOut = 5f
        }
        pm.addStickerWithPath(EngineTestMedia.png("sticker.png"), YZPlayerClipMediaType.Sticker).apply {
            clipInTrackIn = 1f
            clipInTrackOut = 2f
        }
        val draft = File(EngineTestMedia.dir, "draft.bin")
        ManagerOutputStream(draft.outputStream()).use { it.writeObject(pm) }

        val saved = ManagerInputStream(draft.inputStream()).use { it.readObject() as YZPlayerManager }
        // The test compares the rebuilt manager, not the raw deserialized object. The callback is
        // passed but ignores all three of its arguments.
        val loaded = YZPlayerManager.unArchivePlayerManagerWith(saved) { _, _, _ -> }
        assertEquals(pm.summary(), loaded.summary())
        assertEquals(5.5f, loaded.timelineDuration, 0.01f)
    }

    @Test
    fun themeTransitionsStayAfterReloadAndDraftLoad() {
        val pm = EngineTestMedia.timeline()
        val theme = File(EngineTestMedia.dir, "theme").apply { mkdirs() }
        File(theme, "fade").mkdirs()
        File(theme, "fade/config.json").writeText("""{"duration":500}""")
        File(theme, "config.json").writeText("""{"effectList":[{"type":2,"duration":500,"path":"fade"}]}""")
        // Collects the indices of transitions flagged as created by the theme, so transitions
        // added any other way do not affect the check.
        val byTheme = { m: YZPlayerManager -> m.transitionArray.filter { it.mbCreateByTheme }.map { it.clipTransitionIndex } }
        pm.addThemeTimeline(theme.path, "", "", YZPlayManagerTimelineType.Custom)
        assertEquals(listOf(0, 1), byTheme(pm))
        // Reloading the same theme path must neither duplicate nor drop the theme transitions, so
        // the list must stay the same.
        pm.reloadCurrentTheme(pm.themePath)
        assertEquals(listOf(0, 1), byTheme(pm))

        val draft = File(EngineTestMedia.dir, "theme-draft.bin")
        ManagerOutputStream(draft.outputStream()).use { it.writeObject(pm) }
        val saved = ManagerInputStream(draft.inputStream()).use { it.readObject() as YZPlayerManager }
        assertEquals(listOf(0, 1), byTheme(YZPlayerManager.unArchivePlayerManagerWith(saved) { _, _, _ -> }))
    }
}
