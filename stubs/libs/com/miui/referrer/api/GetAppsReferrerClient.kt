// Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer), which the registry does not serve.
// The AppsFlyer SDK links against it (only the members below); on a JVM its classes must exist for the SDK to load.
// There is no GetApps store here: a connection is answered "not supported" and no referrer is ever given.
package com.miui.referrer.api

import android.content.Context

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)
    fun onGetAppsServiceDisconnected()
}

class GetAppsReferrerDetails(
    val installReferrer: String? = null,
    val referrerClickTimestampSeconds: Long = 0,
    val installBeginTimestampSeconds: Long = 0,
    val referrerClickTimestampServerSeconds: Long = 0,
    val installBeginTimestampServerSeconds: Long = 0,
    val installVersion: String? = null,
)

class GetAppsReferrerClient private constructor() {
    fun isReady(): Boolean = false

    fun startConnection(listener: GetAppsReferrerStateListener) = listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED)

    fun endConnection() = Unit

    fun getInstallReferrer(): GetAppsReferrerDetails = throw IllegalStateException("not connected")

    class Builder(private val context: Context) {
        fun build(): GetAppsReferrerClient = GetAppsReferrerClient()
    }

    companion object {
        const val FEATURE_NOT_SUPPORTED = 2

        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
