/*
 * Works out how the app was installed by asking the Install Referrer service once, then stores the
 * outcome. startIfNeeded stops early when AttributionRepository already holds a result. Otherwise
 * it runs fetchAttribution on the IO dispatcher under a five-second timeout. Every failure becomes
 * an ORGANIC result with a fail reason before it is saved. fetchAttribution turns the callback
 * client into a suspending call, marks any successful fetch as UAC and pulls utm_campaign out of
 * the referrer string.
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import java.net.URLDecoder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import timber.log.Timber

object InstallReferrerAttributionManager {

    private const val TAG = "Attribution"
    private const val TIMEOUT_MS = 5_000L

    /**
     * The scope must outlive the fetch; if it is cancelled before save runs, nothing is stored, so
     * a later call without a cached result fetches again.
     */
    fun startIfNeeded(context: Context, scope: CoroutineScope) {
        // The launched coroutine holds only the application context, never the caller's context.
        val appContext = context.applicationContext
        AttributionRepository.get(appContext)?.let { cached ->
            Timber.tag(TAG).d(
                "install referrer cached result | source=${cached.source.value} | campaignId=${cached.campaignId.orEmpty()} | failReason=${cached.failReason.orEmpty()} | attributedAt=${cached.attributedAt}"
            )
            return
        }

        scope.launch(Dispatchers.IO) {
            val result = try {
                withTimeout(TIMEOUT_MS) {
                    fetchAttribution(appContext)
                }
            } catch (_: TimeoutCancellationException) {
                Timber.tag(TAG).w("install referrer timeout")
                AttributionInfo(
                    source = AttributionSource.ORGANIC,
                    failReason = "timeout",
                )
            } catch (e: AttributionException) {
                Timber.tag(TAG).w(e, "install referrer api failed: ${e.reason}")
                AttributionInfo(
                    source = AttributionSource.ORGANIC,
                    failReason = e.reason,
                )
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "install referrer attribution failed")
                AttributionInfo(
                    source = AttributionSource.ORGANIC,
                    failReason = "referrer_error",
                )
            }

            // Runs on every path, so failures are stored too, as ORGANIC with their fail reason.
            AttributionRepository.save(appContext, result)
            Timber.tag(TAG).d(
                "install referrer final result | source=${result.source.value} | campaignId=${result.campaignId.orEmpty()} | failReason=${result.failReason.orEmpty()} | attributedAt=${result.attributedAt}"
            )
        }
    }

    /**
     * Any OK response counts as UAC, even when the referrer has no utm_campaign; campaignId is
     * then null.
     */
    internal suspend fun fetchAttribution(context: Context): AttributionInfo {
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        return try {
            val details = awaitReferrerDetails(referrerClient)
            Timber.tag(TAG).d("install referrer raw result | referrer=${details.installReferrer}")
            AttributionInfo(
                source = AttributionSource.UAC,
                campaignId = parseCampaignId(details.installReferrer),
            )
        } finally {
            // Runs after success, failure or timeout cancellation; errors from ending are dropped
            // so they cannot replace the real result or exception.
            try {
                referrerClient.endConnection()
            } catch (_: Exception) {
            }
        }
    }

    private suspend fun awaitReferrerDetails(client: InstallReferrerClient): ReferrerDetails {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                try {
                    client.endConnection()
                } catch (_: Exception) {
                }
            }
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // The callback may arrive after cancellation, and resuming a finished
                    // continuation would throw.
                    if (!continuation.isActive) return
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                // Reading installReferrer can throw; the exception reaches
                                // startIfNeeded's generic catch and is stored as "referrer_error".
                                continuation.resume(client.installReferrer)
                            } catch (e: Exception) {
                                continuation.resumeWithException(e)
                            }
                        }

                        // SERVICE_UNAVAILABLE and unlisted codes share "api_error"; only
                        // FEATURE_NOT_SUPPORTED has its own reason.
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            continuation.resumeWithException(AttributionException("api_error"))
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            continuation.resumeWithException(AttributionException("api_not_supported"))
                        }

                        else -> {
                            continuation.resumeWithException(AttributionException("api_error"))
                        }
                    }
                }

                // Only logged; if this comes before setup finishes, the wait ends only at the
                // timeout.
                override fun onInstallReferrerServiceDisconnected() {
                    Timber.tag(TAG).d("install referrer service disconnected")
                }
            })
        }
    }

    /**
     * Example: "utm_source=x&utm_campaign=spring%20sale" gives "spring sale". With
     * "utm_campaign=&utm_campaign=b", the blank first value is skipped and "b" wins. A malformed
     * percent escape makes the whole parse return null.
     */
    private fun parseCampaignId(referrer: String?): String? {
        if (referrer.isNullOrBlank()) return null
        return try {
            var campaignId: String? = null
            referrer.split("&").asSequence().forEach { pair ->
                val separatorIndex = pair.indexOf("=")
                // Covers a pair with no "=" (index -1) and a pair with an empty key (index 0).
                if (separatorIndex <= 0) return@forEach
                val key = pair.substring(0, separatorIndex)
                val value = pair.substring(separatorIndex + 1)
                if (key == "utm_campaign" && campaignId == null) {
                    // Only a non-blank decoded value counts as a campaign id
                    val decoded = URLDecoder.decode(value, Charsets.UTF_8.name())
                    if (decoded.isNotBlank()) {
                        campaignId = decoded
                    }
                }
            }
            campaignId
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "parse campaign id failed")
            null
        }
    }

    /**
     * reason becomes the stored failReason.
     */
    private class AttributionException(val reason: String) : Exception(reason)
}
