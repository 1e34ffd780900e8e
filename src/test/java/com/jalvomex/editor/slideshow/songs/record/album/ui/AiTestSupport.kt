/*
 * Collects the setup steps used by the AI job tests. points() runs the other steps in a set order:
 * it starts the server, prepares WorkManager and marks the device online. It then waits for the
 * point id, sets that account's balance on the local backend, and loads configs and balance into
 * PointsManager. waitFor is the polling loop the tests use; it keeps the main looper running while
 * they wait.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.sysalor.points.api.PointsApi
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.LocalServer
import localserver.PointsBackend
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared steps of the AI job tests: the local server, the points state, waiting for background work. */
object AiTestSupport {
    /** WorkManager of this test's application (the App's own configuration); one left by an earlier test is dropped. */
    fun workManager() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric gives every test a new Application, so a WorkManager built for an earlier
        // one is cleared with setDelegate(null); the identity comparison !== catches this even
        // when the two are equal by value.
        if (WorkManager.isInitialized() && WorkManagerImpl.getInstance()?.applicationContext !== app) WorkManagerImpl.setDelegate(null)
        WorkManager.getInstance(app)
    }

    /** The device is online: the active network has internet capability. */
    fun online() {
        val cm = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Only the capabilities of the current active network are replaced.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Starts the server and gives this install's point account [balance] points, loaded into PointsManager. */
    fun points(balance: Int) = runBlocking {
        LocalServer.start()
        workManager()
        online()
        // The value is reset to 1 on every call, so a test that raised it does not pass that value
        // on to the next test.
        AiBackend.runningPolls = 1
        // the app's own start-up registers this install's point id: asked before, the points library could still
        // read an earlier test's install and the jobs would run on another account
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        waitFor { !app.getSharedPreferences("Points", 0).getString("point_id", "").isNullOrEmpty() }
        // The first !! throws if the points library has no id even though the preference is set;
        // the second throws if the backend does not already hold that account.
        val id = PointsApi.getPointId()!!
        PointsBackend.accounts[id]!!.balance = balance
        // Function configs are loaded first and the balance second, so PointsManager ends up
        // holding the balance that was just set on the backend.
        PointsManager.getInstance().getFunctionPointsConfigs()
        PointsManager.getInstance().updatePointsBalance()
    }

    /** Runs the main looper until [cond] holds (background threads keep running meanwhile). */
    fun waitFor(timeoutMs: Long = 40_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // The condition is tested before the deadline is checked, so it is evaluated at least
            // once even with a zero timeout; on expiry, check throws "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
