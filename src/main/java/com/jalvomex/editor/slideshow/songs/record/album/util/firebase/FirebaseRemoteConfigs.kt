/*
 * Reads app settings from Firebase Remote Config through one lazily created shared instance.
 * initialize installs preset defaults, then fetches and activates remote values, retrying on
 * failure. The typed getters return their fallback only when the lookup throws. maxConcurrentCount
 * combines VIP status, the stored product id and the concurrent JSON into a per-plan limit.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util.firebase

import android.os.SystemClock
import android.util.ArrayMap
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.pay.google.ProductStrategy
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AiDisclaimersCardController
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SKUProductType
import org.json.JSONObject

class FirebaseRemoteConfigs {
    companion object {
        @get:JvmName("lazyInstance")
        private val instance: FirebaseRemoteConfigs by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FirebaseRemoteConfigs()
        }
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfigs {
            return instance
        }
    }

    private fun resolveKey(key: String): String {
        return key
    }
    /**
     * Each failed fetch waits 300 ms and calls itself with retry minus one, so the default 5
     * allows at most five attempts; a retry of 0 or less returns at once.
     */
    fun initialize(retry: Int = 5) {
        if (retry <= 0) return
        val firebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
        // 1. Pre-set default values before fetching
        val defaults = ArrayMap<String, Any>().apply {
            put(resolveKey("Configure_payment_ID_by_country_5"), "")
            put(resolveKey("one_time_payment"), "")
            put(resolveKey("guide_display"), false)
            put(resolveKey("concurrent"), "{\"weekly\":1,\"monthly\":2,\"yearly\":4}")
            put(resolveKey("compliance"), true)
            put("vip_test_account", true)
        }
        // 2. Async preload default values
        firebaseRemoteConfig.setDefaultsAsync(defaults)
        // 3. Fetch latest config from Firebase
        val fetchTask = firebaseRemoteConfig.fetchAndActivate()
        // After activation, the compliance value, or true if the lookup throws, is copied into the
        // disclaimer switch flag.
        fetchTask.addOnSuccessListener { lastFetched ->
            AiDisclaimersCardController.showDisclaimersSwitch = getBoolean("compliance", true)
        }.addOnFailureListener { exception ->
            SystemClock.sleep(300L)
            initialize(retry - 1)
        }
    }

    /**
     * bool is returned only if the lookup throws; otherwise the active remote or preset value is
     * used.
     */
    fun getBoolean(key: String, bool: Boolean): Boolean{
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean(resolveKey(key))
        } catch (e: Throwable) {
            bool
        }
    }
    /**
     * Reads vip_test_account without resolveKey and returns false only if the lookup throws.
     */
    fun isTempVipAccountEnabled(): Boolean {
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean("vip_test_account")
        } catch (_: Throwable) {
            false
        }
    }
    fun getString(key: String, default: String = ""): String {
        return try {
            FirebaseRemoteConfig.getInstance().getString(resolveKey(key))
        } catch (e: Throwable) {
            default
        }
    }
    fun getFloat(key: String, default: Float): Float {
        return try {
            FirebaseRemoteConfig.getInstance().getDouble(resolveKey(key)).toFloat()
        } catch (e: Throwable) {
            default
        }
    }

    /**
     * The long is narrowed with toInt, so values outside Int range wrap.
     */
    fun getInt(key: String, default: Int): Int {
        return try {
            FirebaseRemoteConfig.getInstance().getLong(resolveKey(key)).toInt()
        } catch (e: Throwable) {
            default
        }
    }

    /**
     * Non-VIP users and VIP users with no stored product id get 1. Otherwise an id like
     * "pro_month" maps to "monthly", which the preset JSON gives as 2; an unknown type or missing
     * count yields "" and so 1.
     */
    val maxConcurrentCount: Int get() {
        if (!App.get().isVip()) {
            return 1
        }
        val productId = SPUtil.getSP("vip_product_id", "") ?: ""
        if (productId.isEmpty()) {
            return 1
        }
        val subscriptionType = getSubscriptionTypeFromProductId(productId)
        val concurrentStr = getConcurrentString(subscriptionType)
        return concurrentStr.toIntOrNull() ?: 1
    }

    /**
     * Fragments are checked in order, so an id containing both "week" and "year" is weekly; only
     * ids matching none fall through to the strategy map, whose keys map the same way.
     */
    private fun getSubscriptionTypeFromProductId(productId: String): String {
        when {
            productId.contains("week") -> return "weekly"
            productId.contains("month") -> return "monthly"
            productId.contains("year") || productId.contains("annual") -> return "yearly"
        }
        val productStrategyMap = ProductStrategy.getInstance().productStrategyMap()
        for ((key, pair) in productStrategyMap) {
            if (pair.first == productId) {
                when {
                    key.contains("first") || key.contains("weekly") -> return "weekly"
                    key.contains("second") || key.contains("monthly") -> return "monthly"
                    key.contains("third") || key.contains("yearly") -> return "yearly"
                }
            }
        }
        return ""
    }

    /**
     * Only a positive count is returned, as text; a missing key, zero or malformed JSON all give
     * "". With the preset JSON, "yearly" gives "4".
     */
    fun getConcurrentString(type: String): String {
        // Read from firebase remote config: concurrent, json string e.g.{"weekly":1,"monthly":2,"yearly":4}
        try {
            val concurrentJson = getString("concurrent", "")
            if (concurrentJson.isNotEmpty()) {
                val count = JSONObject(concurrentJson).optInt(type, 0)
                if (count > 0) {
                    return count.toString()
                }
            }
        } catch (t: Throwable) {

        }
        return ""
    }

    /**
     * Returns the raw string stored under type, with "" for a missing key, empty config or parse
     * failure; the defaults map has no points_discount entry.
     */
    fun getPointsDiscountString(type: String): String {
        // Read from firebase remote config: points_discount, json string keyed by subscription type
        try {
            val pointsDiscountJson = getString("points_discount", "")
            if (pointsDiscountJson.isNotEmpty()) {
                return JSONObject(pointsDiscountJson).optString(type, "")
            }
        } catch (t: Throwable) {

        }
        return ""
    }

    /**
     * The Int overloads map the SKU type to its config key through SKUProductType.getFirebaseKey
     * before the string lookup.
     */
    fun getConcurrentString(skuType: Int): String {
        val type = SKUProductType.getFirebaseKey(skuType)
        return getConcurrentString(type)
    }

    fun getPointsDiscountString(skuType: Int): String {
        val type = SKUProductType.getFirebaseKey(skuType)
        return getPointsDiscountString(type)
    }
}
