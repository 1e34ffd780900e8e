/*
 * Supplies one persistent per-install identifier. The first getUUID call makes and stores it, and
 * later calls read it back. The device-number and report methods all reuse it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import timber.log.Timber
import java.util.UUID

/**
 * The device id of the app's statistics: made once (random, without hyphens), kept in the app's
 * preferences. The statistics SDK that also reported device registration and purchases to its own
 * server is kept out of the build, so those two reports are only logged here.
 */
object EnjoyEventUtil {
    private const val KEY_DEVICE_UUID = "enjoy_device_uuid"

    /**
     * Synchronized so that two first calls cannot each create and store a different id.
     */
    @Synchronized
    fun getUUID(): String {
        val saved = SPUtil.getSP(KEY_DEVICE_UUID, "")
        if (saved.isNotEmpty()) return saved
        // Removing the four hyphens leaves 32 hex characters, and that form is what gets saved and
        // returned.
        return UUID.randomUUID().toString().replace("-", "").also { SPUtil.setSP(KEY_DEVICE_UUID, it) }
    }

    /** The device number shown (and copied) in Settings. */
    fun getDeviceUUID(): String = getUUID()

    fun registerDevice() {
        Timber.tag("EnjoyEventUtil").d("registerDevice uuid=%s", getUUID())
    }

    fun eventReportPurchase() {
        Timber.tag("EnjoyEventUtil").d("eventReportPurchase uuid=%s", getUUID())
    }
}
