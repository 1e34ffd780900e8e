package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil
import com.sysalor.googlepay.client.GoogleBillingClient
import com.sysalor.googlepay.data.disk.LocalDataSource
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import device.DeviceRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.lang.ref.WeakReference

/** A points pack purchase as Play would report it (the test's own purchase): reported, credited by the server, recorded. */
@RunWith(DeviceRunner::class)
class PurchaseReportTest {
    @Test fun okPurchaseIsReportedAndTheServerCreditsThePack() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Writes a fixed ANDROID_ID into the Secure settings for this run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val points = PointsManager.getInstance()
        // There is no timeout here: if registration never stores a point_id, the test hangs
        // instead of failing.
        while (SPUtil.getSP("point_id", "").isEmpty()) Thread.sleep(50) // the app's own registration at start
        // This is the baseline balance; the later checks expect exactly before + 550, so any other
        // credit made during the test would break them.
        val before = points.updatePointsBalance()
        val codes = ArrayList<Int>()
        val client = GoogleBillingClient(app).apply {
            setHook(PayHook.getInstance())
            setStrategy(ProductStrategy.getInstance())
        }
        val listener = object : PurchaseListener {
            override fun onPurchases(code: Int, message: String?, data: String?) { codes += code }
        }
        val productId = "iap.filmix.24.99.point" // shown as 550 points (500 + 50 extra): 550 are credited
        val account = "${AppUtil.getUserId()}#${points.getPointId()}"
        // pay runs on the IO dispatcher and is given an empty WeakReference, so no activity is
        // passed.
        withContext(Dispatchers.IO) { client.pay(WeakReference(null), productId, "inapp", account, "uuid#", listener) }
        // The JSON uses Play's purchase field names, and the Purchase is built from it with an
        // empty signature.
        val json = JSONObject().put("orderId", "GPA.3300-0001").put("packageName", app.packageName)
            .put("productId", productId).put("purchaseTime", 1_700_000_000_000).put("purchaseState", 0)
            .put("purchaseToken", "token-0001").put("obfuscatedAccountId", account).put("obfuscatedProfileId", "uuid#")
        client.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase(json.toString(), "")))

        // The OK update must produce exactly one callback, with code -2; any further callback
        // would make this list longer and fail the check.
        assertEquals(listOf(-2), codes)
        // the credit and the row are written by separate background jobs: wait for both
        val db = LocalDataSource.getInstance(SubscriptionDatabase.getInstance(app)!!.subscriptionStatusDao())
        // Each call reads the table again on IO and reduces every row to an orderId to productId
        // pair.
        val rows = { runBlocking(Dispatchers.IO) { db.getSubscriptions().map { it.orderId to it.productId } } }
        val end = System.currentTimeMillis() + 15_000
        // The loop stops only when both conditions hold (balance at before + 550 and at least one
        // row), or when 15 s have passed; on a timeout, the assertions below show which part is
        // missing.
        while ((points.updatePointsBalance() != before + 550 || rows().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(200)
        // This reads the balance loaded by the loop's last updatePointsBalance call.
        assertEquals(before + 550, points.getAvailablePoints())
        assertEquals(listOf("GPA.3300-0001" to productId), rows())
    }
}
