/*
 * Checks the install-referrer attribution flow when the Play Store cannot answer. The result must
 * be saved as organic, with its failure reason and traffic JSON, and a later start must reuse the
 * saved result. awaitSaved polls the repository, idling the main looper, for up to eight seconds
 * and returns whatever is stored then, possibly null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerAttributionTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun awaitSaved(): AttributionInfo? {
        val deadline = System.currentTimeMillis() + 8000
        while (AttributionRepository.get(ctx) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        return AttributionRepository.get(ctx)
    }

    @Test fun referrerWithoutPlayStoreIsSavedOnceAsOrganic() {
        // App.onCreate started its own lookup: let it end before starting afresh
        awaitSaved()
        // Clearing the saved result makes the next start behave like a first run.
        AttributionRepository.clear(ctx)
        InstallReferrerAttributionManager.startIfNeeded(ctx, CoroutineScope(Job()))
        // The !! fails the test if no result was saved before the deadline.
        val saved = awaitSaved()!!
        // no Play Store to answer: organic, with the reason kept
        assertEquals(AttributionSource.ORGANIC, saved.source)
        assertTrue(saved.failReason!!.isNotEmpty())
        assertEquals("""[{"type":"Organic","id":"0"}]""", AttributionRepository.trafficJson(ctx))

        // a second start finds the saved result and asks nothing
        val scope = CoroutineScope(Job())
        InstallReferrerAttributionManager.startIfNeeded(ctx, scope)
        // No child job in the fresh scope means startIfNeeded launched no coroutine, and the
        // unchanged attributedAt shows that nothing overwrote the saved result.
        assertEquals(0, scope.coroutineContext[Job]!!.children.count())
        assertEquals(saved.attributedAt, AttributionRepository.get(ctx)!!.attributedAt)
    }
}
