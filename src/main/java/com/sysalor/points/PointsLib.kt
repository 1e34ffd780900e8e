/*
 * Holds the SDK's process-wide settings: the identity fields, debug and store flags, channel, an
 * analytics sink and a callback for a missing point identity. init stores every argument, fills in
 * a device id when none is passed, then asks PointsApi for the point id and returns what it gets.
 * The request layer reads these fields on every call, so init should run before any request is
 * made.
 */
package com.sysalor.points

import android.annotation.SuppressLint
import android.content.Context
import com.sysalor.points.anal.IAnalytics
import com.sysalor.points.api.PointsApi
import com.sysalor.points.utils.AppInfoUtil
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak", "LogNotTimber")
object PointsLib {
    private var analytics: IAnalytics? = null

    var isDebug = false

    private var pointIdentityMissingListener: (() -> Unit)? = null

    @SuppressLint("StaticFieldLeak")
    private var contextWrf: WeakReference<Context?> = WeakReference(null)

    var uuId: String = ""

    var userId: String = ""

    var openId: String = ""

    var deviceUuid: String = ""

    var channel: String = "GOOGLEPLAY"

    var isGoogle = true

    @JvmStatic
    suspend fun init(
        context: Context,
        debug: Boolean = false,
        isGoogle: Boolean = true,
        uuId: String = "",
        userId: String = "",
        openId: String = "",
        deviceUuid: String = "",
        channel: String = "GOOGLEPLAY",
        passivePointId: String = "",
        passivePkgType: String = "",
    ): String? {
        contextWrf = WeakReference(context)
        this.isDebug = debug
        this.isGoogle = isGoogle
        this.uuId = uuId
        this.userId = userId
        this.openId = openId
        this.channel = channel
        // 未传入 deviceUuid 时使用本地生成的设备标识
        this.deviceUuid = if (deviceUuid.isEmpty()) {
            AppInfoUtil.getUserId()
        } else {
            deviceUuid
        }
        val pointId = PointsApi.getPointId(passivePointId, passivePkgType)
        return pointId
    }

    @JvmStatic
    fun getContext(): Context? = contextWrf.get()

    @JvmStatic
    fun setAnalytics(analytics: IAnalytics) {
        this.analytics = analytics
    }

    @JvmStatic
    fun getAnalytics(): IAnalytics? {
        return analytics
    }

    @JvmStatic
    fun setPointIdentityMissingListener(listener: (() -> Unit)?) {
        pointIdentityMissingListener = listener
    }

    @JvmStatic
    internal fun notifyPointIdentityMissing() {
        // Does nothing when no listener has been registered or it was cleared with null.
        pointIdentityMissingListener?.invoke()
    }
}
