/*
 * Fetches points rules from the theme-package endpoint and keeps them in an in-memory cache held
 * by a lazy singleton. loadPointsRulesFromApi suspends until one of two callback objects resumes
 * it. preloadPointsRules parses the response inline and reschedules itself on the main looper
 * after each failure until the retry limit. Both paths drop items lacking themeDescription and
 * overwrite the cache only with non-empty lists, so an empty or failed fetch leaves the earlier
 * rules in place.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Repository for fetching and caching points rules from backend API.
 * Uses ThemePackageListUrl with type=android_Points_rules to fetch rules.
 */
class PointsRulesRepository private constructor() {

    companion object {
        private const val TAG = "PointsRulesRepository"
        /**
         * Counts start at zero and the guard rejects counts above five, so preloading makes at
         * most six requests: one initial attempt plus five retries.
         */
        private const val MAX_RETRY_COUNT = 5

        /**
         * Renames the property getter for JVM callers; otherwise it would compile to getInstance()
         * and clash with the explicit function below.
         */
        @get:JvmName("instanceValue")
        val instance: PointsRulesRepository by lazy { PointsRulesRepository() }

        fun getInstance(): PointsRulesRepository = instance
    }

    /**
     * Internal so PointsRulesSuccessCallback can reuse it for its JSON round trip.
     */
    internal val gson = Gson()

    /**
     * Starts empty, so hasCachedRules() is false until a fetch yields at least one rule;
     * setCachedRules, unlike the fetch paths, also accepts an empty list.
     */
    private var cachedRules: List<PointsRuleModel> = emptyList()

    fun getCachedRules(): List<PointsRuleModel> = cachedRules

    fun setCachedRules(rules: List<PointsRuleModel>) {
        cachedRules = rules
    }

    fun hasCachedRules(): Boolean = cachedRules.isNotEmpty()

    /**
     * On a null result, a parse error or a request failure this returns an empty list rather than
     * throwing, so callers cannot tell a failure from a server with no rules.
     */
    suspend fun loadPointsRulesFromApi(): List<PointsRuleModel> = suspendCancellableCoroutine { continuation ->
        val params = mapOf(
            "type" to "android_Points_rules",
            "showCount" to "999"
        )

        Timber.tag(TAG).d("Loading points rules from API...")
        // Both callbacks share one continuation, so only one of them may fire per request;
        // resuming the same continuation a second time throws.
        YZHTTPRequestManager.magicutRequestWithPost(
            RequestUrlType.ThemePackageListUrl,
            params,
            PointsRulesSuccessCallback(continuation, this),
            PointsRulesFailureCallback(continuation)
        )
    }

    /**
     * Nothing is returned; the outcome shows only in cachedRules and the logs. Callers normally
     * start with the default count of 0.
     */
    fun preloadPointsRules(retryCount: Int = 0) {
        if (retryCount > MAX_RETRY_COUNT) {
            Timber.tag(TAG).w("Max retry count reached, giving up")
            return
        }

        val params = mapOf(
            "type" to "android_Points_rules",
            "showCount" to "999"
        )

        YZHTTPRequestManager.magicutRequestWithPost(
            RequestUrlType.ThemePackageListUrl,
            params,
            { result ->
                try {
                    // Here a null result counts as a failure and is retried, whereas
                    // loadPointsRulesFromApi simply resumes with an empty list.
                    if (result == null) {
                        Timber.tag(TAG).w("Preload: API returned null, retrying...")
                        retryPreload(retryCount)
                        return@magicutRequestWithPost
                    }
                    // Round-trips the untyped map through JSON so Gson can bind it to the typed
                    // response classes.
                    val jsonStr = gson.toJson(result)
                    val responseWrapper = gson.fromJson(jsonStr, PointsRulesResponse::class.java)
                    // Only the first theme package is read; any later packages are ignored.
                    val themeList = responseWrapper.data?.themePackageList?.firstOrNull()?.themeList

                    // Items without themeDescription are dropped. The rule text is shown as the
                    // description; the colour in themeDescription2 is not shown.
                    val rules = themeList?.mapNotNull { theme ->
                        val content1 = theme.themeDescription ?: return@mapNotNull null
                        // Title is always empty; only the description carries rule text.
                        PointsRuleModel(
                            title = "",
                            description = content1
                        )
                    } ?: emptyList()

                    // An empty list is treated as a failure, so a server with zero rules costs six
                    // requests before preloading gives up.
                    if (rules.isNotEmpty()) {
                        cachedRules = rules
                        Timber.tag(TAG).d("Preload: cached ${rules.size} points rules")
                    } else {
                        Timber.tag(TAG).w("Preload: empty rules, retrying...")
                        retryPreload(retryCount)
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Preload: parse error, retrying...")
                    retryPreload(retryCount)
                }
            },
            { e ->
                Timber.tag(TAG).e(e, "Preload: request failed, retrying...")
                retryPreload(retryCount)
            }
        )
    }

    /**
     * Each failure waits 1000 ms on the main-looper Handler before the next attempt, whatever
     * thread the callback ran on.
     */
    private fun retryPreload(currentRetryCount: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            preloadPointsRules(currentRetryCount + 1)
        }, 1000)
    }
}
