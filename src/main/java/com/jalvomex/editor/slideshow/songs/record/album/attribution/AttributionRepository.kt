/*
 * Keeps one AttributionInfo in a volatile in-memory cache backed by private shared preferences.
 * get answers from the cache when present, otherwise rebuilds the record from stored strings and
 * caches it. save and clear change the cache before touching storage, so the cache holds even if
 * storage throws. The remaining query methods all derive from get.
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

import android.content.Context
import org.json.JSONException
import timber.log.Timber

object AttributionRepository {
    private const val TAG = "Attribution"
    private const val PREFS_NAME = "attribution_prefs"
    private const val KEY_SOURCE = "source"
    private const val KEY_CAMPAIGN_ID = "campaign_id"
    private const val KEY_FAIL_REASON = "fail_reason"
    private const val KEY_ATTRIBUTED_AT = "attributed_at"

    @Volatile
    private var memoryInfo: AttributionInfo? = null

    fun get(context: Context): AttributionInfo? {
        memoryInfo?.let { return it }
        return try {
            val prefs = context.applicationContext.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val sourceValue = prefs.getString(KEY_SOURCE, null)
            // A missing or unknown source string makes the whole record absent, so nothing is
            // cached and the next call reads storage again.
            val source = AttributionSource.fromValue(sourceValue) ?: return null
            val campaignId = prefs.getString(KEY_CAMPAIGN_ID, null)
                ?.takeIf { it.isNotBlank() }
            val failReason = prefs.getString(KEY_FAIL_REASON, null)
                ?.takeIf { it.isNotBlank() }
            val attributedAt = prefs.getLong(KEY_ATTRIBUTED_AT, 0L)
                .takeIf { it > 0L } ?: System.currentTimeMillis()
            val info = AttributionInfo(
                source = source,
                campaignId = campaignId,
                failReason = failReason,
                attributedAt = attributedAt
            )
            memoryInfo = info
            info
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "read attribution failed")
            null
        }
    }

    fun save(context: Context, info: AttributionInfo) {
        // Because the cache is set first, get still returns this info if the write below throws.
        memoryInfo = info
        try {
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_SOURCE, info.source.value)
                .putString(KEY_CAMPAIGN_ID, info.campaignId ?: "")
                .putString(KEY_FAIL_REASON, info.failReason ?: "")
                .putLong(KEY_ATTRIBUTED_AT, info.attributedAt)
                .apply()
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "save attribution failed, using memory fallback")
        }
    }

    fun clear(context: Context) {
        // With the cache emptied, get reads storage again, which may still hold the old record if
        // this clear fails.
        memoryInfo = null
        try {
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "clear attribution failed")
        }
    }

    fun hasValidAttribution(context: Context): Boolean = get(context) != null

    fun sourceOrOrganic(context: Context): AttributionSource =
        get(context)?.source ?: AttributionSource.ORGANIC

    fun trafficInfo(context: Context): TrafficInfo {
        val info = get(context)
        // Only UAC carries a campaign id; UAC with a null or blank id gives TrafficInfo("UAC",
        // "0").
        return if (info?.source == AttributionSource.UAC) {
            TrafficInfo("UAC", info?.campaignId?.takeIf { it.isNotBlank() } ?: "0")
        } else {
            TrafficInfo("Organic", "0")
        }
    }

    @Throws(JSONException::class)
    fun trafficJson(context: Context): String = trafficInfo(context).toJson()
}
