/*
 * Downloads a transition through the panel view model against LocalServer, then applies the
 * downloaded file between the editor's clips. The panel stage needs no editor. onItemClick hands
 * back a path, and the editor must store that path unchanged as the transition's clip path.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.app.Application
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransitionPanelViewModelTest {

    @Test
    fun aServerTransitionDownloadsThenAppliesBetweenTwoClips() {
        LocalServer.start()
        // The panel is built directly on the application context, cast to the Application type its
        // constructor takes.
        val panel = TransitionPanelViewModel(ctx as Application)
        // Reads the live state on every call, so each later check sees fresh values.
        val s = { panel.uiState.value }
        panel.loadData()                                                   // the server's categories
        awaitTrue { s().categories.any { it.name == "Basic" } }
        // Selects by the index of the Basic entry, so the test does not depend on category order.
        panel.selectCategory(s().categories.indexOfFirst { it.name == "Basic" })
        awaitTrue { s().items.any { it.id == 101 } }
        var applied: String? = null
        panel.onItemClick(s().items.first { it.id == 101 }) { applied = it }   // one tap downloads, then applies
        awaitTrue { applied != null }

        val vm = editor()
        // Selects the first clip and opens the panel before applyTransition, so the transition has
        // a target.
        vm.selectClip(vm.uiState.value.clipList[0]); vm.openTransitionPanel(0)
        vm.applyTransition(applied)
        awaitTrue { vm.playManager.transitionArray.size == 1 }
        // The editor must keep the downloaded path as given, not a copy of it.
        assertEquals(applied, vm.playManager.transitionArray.single().clipFilePath)
    }
}
