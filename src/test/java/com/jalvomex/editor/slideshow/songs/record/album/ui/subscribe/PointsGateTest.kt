/*
 * Checks the answers of the PointsManager singleton's judgePointsCanUse as the price config and
 * the account balance change, on a DeviceRunner with the local server's data. The steps must run
 * in order: wait for the app's registration, load prices, read the balance, then earn task points
 * and judge again. Finally an unknown point id makes the balance unreadable, and the gate reports
 * INVALID.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.runBlocking
import device.DeviceRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The points gate of the AI jobs, with the local server's prices and this account's balance. */
@RunWith(DeviceRunner::class)
class PointsGateTest {
    @Test fun gateAnswersFromPriceConfigBalanceAndVip() = runBlocking {
        val points = PointsManager.getInstance()
        // Polls every 50 ms with no upper bound until the app has stored a point id.
        while (SPUtil.getSP("point_id", "").isEmpty()) Thread.sleep(50) // the app's own registration at start
        points.getFunctionPointsConfigs()
        val balance = points.updatePointsBalance()
        // The starting balance must stay below 40 for the UNAVAILABLE answer on the next lines.
        assertTrue(balance < 40)
        assertEquals(PointsCanConsumableStatus.TYPE_INVALID, points.judgePointsCanUse("no_such_feature"))
        assertEquals(PointsCanConsumableStatus.UNAVAILABLE, points.judgePointsCanUse("videofaceswap_aiqi"))
        // review (20) and share (10) bring the balance to the 40 of a VIP-only feature
        assertEquals(1, points.doAddTaskPoint("4"))
        // Each task award reports 1; together they reach the 40 the existing comment gives.
        assertEquals(1, points.doAddTaskPoint("3"))
        assertEquals(PointsCanConsumableStatus.NEED_VIP, points.judgePointsCanUse("videofaceswap_aiqi"))
        assertEquals(PointsCanConsumableStatus.AVAILABLE, points.judgePointsCanUse("ai_music"))
        // a balance that cannot be read (the server does not know the point id)
        SPUtil.setSP("point_id", "unknown")
        points.updatePointsBalance()
        // With no readable balance, even a feature that was AVAILABLE above is now INVALID.
        assertEquals(PointsCanConsumableStatus.INVALID, points.judgePointsCanUse("ai_music"))
    }
}
