/*
 * Runs PointsApi against LocalServer, whose clockOffsetMillis moves the server's clock ahead to
 * act as later days. newUser starts the server and initialises PointsLib before each test, giving
 * a balance of 20. resetClock sets the offset back to 0 afterwards so the next test starts on day
 * 0. The helpers turn JSON replies into numbers: the balance, a task id found by its taskLink, and
 * a claim's retCode.
 */
package com.sysalor.points.api

import com.sysalor.points.PointsLib
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import localserver.PointsBackend
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PointsApiTest {
    /**
     * One day in milliseconds, the unit that clockOffsetMillis takes.
     */
    private val day = 86_400_000L

    @Before
    fun newUser() = runBlocking<Unit> {
        LocalServer.start()
        PointsLib.init(RuntimeEnvironment.getApplication(), uuId = "test-uuid")
    }

    @After
    fun resetClock() {
        LocalServer.clockOffsetMillis = 0
    }

    private fun balance() = runBlocking { JSONObject(PointsApi.getPointsBalance()!!).getInt("pointNumber") }

    private fun taskId(link: String) = runBlocking {
        // first { } throws NoSuchElementException when no task has the given link.
        val list = JSONObject(PointsApi.getPointTaskConfig()!!).getJSONArray("taskList")
        (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("taskLink") == link }.getString("taskId")
    }

    private fun claim(taskId: String) = runBlocking { JSONObject(PointsApi.doAddTaskPoint(taskId)!!).getInt("retCode") }

    @Test
    fun claimingATaskRaisesTheBalanceOncePerDay() {
        assertEquals(20, balance())
        val login = taskId("login_day")
        // The first claim of the day returns 1 and pays 5. A second claim on the same day returns
        // 3 and pays nothing.
        assertEquals(1, claim(login))
        assertEquals(25, balance())
        assertEquals(3, claim(login))
        assertEquals(25, balance())
        // A day later the daily claim opens again, taking the balance from 25 to 30.
        LocalServer.clockOffsetMillis = day
        assertEquals(1, claim(login))
        assertEquals(30, balance())
    }

    @Test
    fun signInPaysTheStreakDayAndRestartsAfterAMissedDay() {
        val signIn = taskId("sign_in_7")
        val paid = listOf(0L, 1L, 2L, 4L).map { d ->
            LocalServer.clockOffsetMillis = d * day
            // What a claim paid is measured as the balance change around it, and its retCode is
            // ignored.
            val before = balance()
            claim(signIn)
            balance() - before
        }
        // days 1, 2, 3 of the streak, then day 5 comes after a gap and pays day 1 again
        assertEquals(listOf(5, 5, 10, 5), paid)
    }

    @Test
    fun aReportedPurchaseCreditsItsPointsOnce() = runBlocking {
        // The same order and token are reported twice. Only the first report credits 150 points,
        // taking the balance from 20 to 170.
        val report = suspend { PointsApi.reportPurchase("GPA.1", "iap.filmix.9.99.point", "1700000000000", "token-1", 1, "pseudo") }
        assertEquals(1, JSONObject(report()!!).getInt("retCode"))
        assertEquals(170, balance())
        report()
        assertEquals(170, balance())
        // An unknown product id gets retCode 0.
        val unknown = PointsApi.reportPurchase("GPA.2", "no.such.product", "1700000000000", "token-2", 1, "pseudo")
        assertEquals(0, JSONObject(unknown!!).getInt("retCode"))
    }

    @Test
    fun aPurchaseHistoryReportSendsEachValueUnderItsOwnName() = runBlocking {
        PointsApi.purchaseHistoryReport("[{\"orderId\":\"GPA.9\"}]", "pseudo-7")
        // PointsBackend keeps each history report it received, indexed by field name, and last()
        // is the one just sent.
        val sent = PointsBackend.historyReports.last()
        assertEquals("pseudo-7", sent["userPseudoId"])
        assertEquals("[{\"orderId\":\"GPA.9\"}]", sent["purchaseHistoryData"])
    }
}
