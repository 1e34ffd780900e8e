/*
 * Checks the material-list requests against the local server's data: the grouped first request,
 * and paging through one group until it ends. startServer runs before every test, and the String
 * returned by LocalServer.start() is also used as the server's base URL.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.http

import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class YZHTTPRequestManagerTest {
    @Before
    fun startServer() {
        LocalServer.start()
    }

    @Test
    fun fetchesTheAiTemplateGroupsWithTheirFirstPage() = runBlocking {
        val response = YZHTTPRequestManager.getNewMaterialTypeListWithMaterialListSuspend("Template2025")!!
        assertEquals(1, response.retCode)
        val groups = response.typeList!!
        assertEquals(listOf("Trending", "Photo effects", "Face swap", "Text to video"), groups.map { it.name })
        // 24 trending items: the first page of 20 comes with the group, the cursor points at page 2.
        assertEquals(20, groups[0].materialList!!.size)
        assertEquals(2, groups[0].nextStartId)
        val first = groups[0].materialList!![0]
        assertEquals("imagetovideo_aiqi", first.multiPara?.consumeType)
        // resourceUrl must point at the local server, whose base URL start() returns.
        assertTrue(response.resourceUrl!!.startsWith(LocalServer.start()))
    }

    @Test
    fun pagesATemplateListUntilItEnds() = runBlocking {
        // Page 2 of type 101 holds the last four of the 24 items, and nextStartId 0 marks the end.
        // Asking for page 3 returns an empty list, not null.
        val second = YZHTTPRequestManager.getNewMaterialListSuspend(typeId = 101, startId = 2)!!
        assertEquals(listOf(101021, 101022, 101023, 101024), second.materialList!!.map { it.id })
        assertEquals(0, second.nextStartId)
        assertTrue(YZHTTPRequestManager.getNewMaterialListSuspend(typeId = 101, startId = 3)!!.materialList!!.isEmpty())
        // Lists can also be fetched by localType alone, without a typeId.
        val models = YZHTTPRequestManager.getNewMaterialListSuspend(localType = "texttovideo_model")!!
        assertEquals(3, models.materialList!!.size)
    }
}
