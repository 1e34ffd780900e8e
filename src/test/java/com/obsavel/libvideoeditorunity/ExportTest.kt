/*
 * Exports the shared timeline and watches the export delegate, which appends each callback's name
 * to events. One test waits for a finished file, one cancels right after starting, and one aims
 * the output under a path whose parent is a file. JUnit makes a new instance per test, so events
 * starts empty each time.
 */
package com.obsavel.libvideoeditorunity

import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExportTest {
    private val events = mutableListOf<String>()
    private val delegate = object : YZPlayerManagerExportControlDelegate {
        override fun yzplayerDidFinishExport() { events += "finish" }
        override fun yzplayerExportError() { events += "error" }
        override fun yzplayerExportProgress(progress: Float) { events += "progress" }
    }

    /**
     * Only the path and a middle bit mode are set. The call returns while the export goes on,
     * since isExporting is already true afterwards.
     */
    private fun export(pm: YZPlayerManager, out: File) =
        pm.startExportWithSettings(YZExportData().apply { filePath = out.path; bitMode = YZBitMode.Middle })

    @Test
    fun exportWritesTheFileReportsProgressThenFinishes() {
        val pm = EngineTestMedia.timeline().apply { playExportDelegate = delegate }
        val out = File(EngineTestMedia.dir, "exports/movie.mp4")
        export(pm, out)
        assertTrue(pm.isExporting)
        assertTrue(EngineTestMedia.idleUntil(15000) { "finish" in events })
        assertTrue(out.length() > 0)
        // The first event must be progress and the last must be finish, so at least one progress
        // report precedes the finish.
        assertEquals("progress", events.first())
        assertEquals("finish", events.last())
        assertFalse(pm.isExporting)
    }

    @Test
    fun cancelledExportNeitherFinishesNorLeavesAFile() {
        val pm = EngineTestMedia.timeline().apply { playExportDelegate = delegate }
        val out = File(EngineTestMedia.dir, "cancelled.mp4")
        export(pm, out)
        pm.cancelExportWorking()
        // The real sleep gives the export threads time. The 100 ms idle, whose condition never
        // holds, only drains the main looper once more, and its result is ignored.
        Thread.sleep(300)
        EngineTestMedia.idleUntil(100) { false }
        assertFalse(pm.isExporting)
        assertFalse(out.exists())
        assertFalse("finish" in events)
    }

    @Test
    fun unwritablePathReportsExportError() {
        val pm = EngineTestMedia.timeline().apply { playExportDelegate = delegate }
        // blocker.png is a file, so movie.mp4 cannot be created under it. The delegate must report
        // error and never finish.
        export(pm, File(EngineTestMedia.png("blocker.png"), "movie.mp4"))
        assertTrue(EngineTestMedia.idleUntil(15000) { "error" in events })
        assertFalse(pm.isExporting)
        assertFalse("finish" in events)
    }
}
