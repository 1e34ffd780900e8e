/*
 * Runs each DAO of AppDatabase against an in-memory Room database. The database is built per test
 * instance and closed after each test, so tests share no rows. A plain Application replaces the
 * app class, which keeps app start-up out of these tests. Each test drives inserts, queries,
 * updates and deletes with runBlocking. It checks result order and the effect of deletes that
 * match no row.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After fun close() = db.close()

    @Test fun draftsSaveRenameCoverPageAndDeleteBySuffix() = runBlocking {
        val dao = db.draftVideoDao()
        dao.insert(DraftVideoEntity(draftPath = "/d/draft_1.dat", clips = 2, saveTime = 1))
        dao.insert(DraftVideoEntity(draftPath = "/d/draft_2.dat", clips = 3, saveTime = 2))
        // saving the same draft again replaces its row
        dao.insert(DraftVideoEntity(draftPath = "/d/draft_2.dat", clips = 4, saveTime = 3))
        // The expected [4, 2] shows exactly two rows: the replaced draft_2, now with 4 clips,
        // first, then draft_1.
        assertEquals(listOf(4, 2), dao.queryWithLimit(10, 0).map { it.clips })
        // The rename is keyed by the file name alone, while the cover update and the lookups use
        // the full path.
        dao.updateNameStr("draft_1.dat", "Trip")
        dao.updateCover("/d/draft_1.dat", "/c/cover.png")
        val d1 = dao.findByDraftPath("/d/draft_1.dat")!!
        // Setting a cover is expected to set isSetCover and store the cover path in assetUrl.
        assertEquals("Trip", d1.nameStr); assertTrue(d1.isSetCover); assertEquals("/c/cover.png", d1.assetUrl)
        // isExistDraftPath returns an Int, 1 for a path that is present.
        assertEquals(1, dao.isExistDraftPath("/d/draft_1.dat"))
        dao.deleteByDraftPath("/d/draft_1.dat")
        assertNull(dao.findByDraftPath("/d/draft_1.dat"))
        assertEquals(1, dao.queryAll().size)
    }

    @Test fun exportsListRecordedPagesRenameAndDelete() = runBlocking {
        val dao = db.exportVideoDao()
        dao.insert(ExportVideoEntity(assetUrl = "/v/a.mp4", saveTime = 1))
        dao.insert(ExportVideoEntity(assetUrl = "/v/b.mp4", recordRepair = 1, saveTime = 2))
        assertEquals(listOf("/v/b.mp4", "/v/a.mp4"), dao.queryWithLimit(20, 0).map { it.assetUrl })
        // queryIsRecord(true) keeps only the row inserted with recordRepair = 1.
        assertEquals(listOf("/v/b.mp4"), dao.queryIsRecord(true, 20, 0).map { it.assetUrl })
        assertEquals(1, dao.isExistAssetUrl("/v/a.mp4"))
        dao.updateNameStr("/v/a.mp4", "Mine")
        assertEquals("Mine", dao.findByAssetUrl("/v/a.mp4")!!.nameStr)
        dao.deleteByAssetUrl("/v/a.mp4")
        assertEquals(1, dao.queryAll().size)
        dao.deleteAll()
        assertTrue(dao.queryAll().isEmpty())
    }

    @Test fun musicAndSoundHistoryNewestFirstAndDeleteByPath() = runBlocking {
        val music = db.historyMusicDao()
        music.insert(HistoryMusicEntity(musicId = 1, name = "a.mp3", filePath = "/m/a.mp3", createTime = 1))
        music.insert(HistoryMusicEntity(musicId = 2, name = "b.mp3", filePath = "/m/b.mp3", duration = 2.5f, createTime = 2))
        // Newest first: musicId 2, with createTime 2, comes before musicId 1.
        assertEquals(listOf(2, 1), music.queryAll().map { it.musicId })
        music.deleteByFilePath("/m/b.mp3")
        assertEquals(listOf("/m/a.mp3"), music.queryAll().map { it.filePath })
        val sound = db.historySoundDao()
        sound.insert(HistorySoundEntity(soundId = 7, name = "s.mp3", filePath = "/s/s.mp3"))
        // Deleting a path that has no row changes nothing, so the single sound row remains.
        sound.deleteByFilePath("/s/other.mp3")
        assertEquals(7, sound.queryAll().single().soundId)
    }

    @Test fun importedMusicAndVideoAudio() = runBlocking {
        val imports = db.importMusicDao()
        val id = imports.insert(ImportMusicEntity(name = "x", filePath = "/i/x.mp3", duration = 3f))
        imports.insert(ImportMusicEntity(name = "y", filePath = "/i/y.mp3"))
        // insert returns the new row id, which is used here to delete x by id.
        imports.deleteById(id)
        imports.deleteByFilePath("/i/none.mp3")
        assertEquals(listOf("y"), imports.queryAll().map { it.name })
        val audio = db.videoAudioDao()
        val aid = audio.insert(VideoAudioEntity(name = "rec", filePath = "/a/rec.aac", duration = 1.5f))
        audio.updateName(aid, "voice")
        // The rename changes only the name; the duration of 1.5 is kept.
        assertEquals("voice" to 1.5f, audio.queryAll().single().let { it.name to it.duration })
        audio.deleteById(aid)
        assertTrue(audio.queryAll().isEmpty())
    }
}
