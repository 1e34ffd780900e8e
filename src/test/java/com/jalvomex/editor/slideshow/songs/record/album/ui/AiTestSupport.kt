package com.jalvomex.editor.slideshow.songs.record.album.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.sysalor.points.api.PointsApi
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.LocalServer
import localserver.PointsBackend
import org.robolectric.Shadows.shadowOf

/** Shared steps of the AI job tests: the local server, the points state, waiting for background work. */
object AiTestSupport {
    /**
     * WorkManager as the app's startup initializer sets it up on a device (Robolectric does not run the
     * manifest's startup provider): default configuration, real background executors.
     */
    fun workManager() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
    }

    /** Starts the server and gives this install's point account [balance] points, loaded into PointsManager. */
    fun points(balance: Int) = runBlocking {
        LocalServer.start()
        workManager()
        AiBackend.runningPolls = 1
        val id = PointsApi.getPointId()!!
        PointsBackend.accounts[id]!!.balance = balance
        PointsManager.getInstance().getFunctionPointsConfigs()
        PointsManager.getInstance().updatePointsBalance()
    }

    /** Runs the main looper until [cond] holds (background threads keep running meanwhile). */
    fun waitFor(timeoutMs: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
