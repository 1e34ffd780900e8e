/*
 * Reports app, device, locale and network facts for outgoing requests, read through a single
 * application context that init stores. Each property is computed again on every read and is never
 * cached. Before init, or when a lookup fails, a property falls back to "" (or "Unknown" for the
 * network type) instead of throwing. All the locale-based properties take the first locale of the
 * app's resource configuration, via getCurrentLocale.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.config

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.view.View
import java.util.Locale

object YZConfig {

    /**
     * Only init sets this, so every getter returns its fallback until init has run.
     */
    private var appContext: Context? = null

    fun init(context: Context) {
        // Storing the application context, rather than the caller's context, keeps this singleton
        // from holding an activity.
        appContext = context.applicationContext
    }

    /**
     * Two-letter language of the primary locale, such as "en", or "" before init.
     */
    val language: String
        get() = getCurrentLocale()?.language ?: ""

    val countryCode: String
        get() = getCurrentLocale()?.country ?: ""

    val languageCode: String
        get() {
            val locale = getCurrentLocale()
            val lang = locale?.language ?: ""
            val country = locale?.country ?: ""
            // For language "en" and country "US" this gives "en_US". With no country it gives just
            // "en".
            if (country.isNotEmpty()) {
                return "${lang}_$country"
            }
            return lang
        }

    /**
     * Same as languageCode but joined with a hyphen, so "en-US".
     */
    val vsLanguageCode: String
        get() {
            val locale = getCurrentLocale()
            val lang = locale?.language ?: ""
            val country = locale?.country ?: ""
            if (country.isNotEmpty()) {
                return "${lang}-$country"
            }
            return lang
        }

    val appName: String
        get() {
            // Any failure while looking up the label is swallowed, and the result is "".
            try {
                val packageManager = appContext?.packageManager
                var applicationInfo: ApplicationInfo? = null
                if (packageManager != null) {
                    applicationInfo = packageManager.getApplicationInfo(appContext?.packageName.orEmpty(), 0)
                }
                if (applicationInfo != null && packageManager != null) {
                    val name = packageManager.getApplicationLabel(applicationInfo).toString()
                    if (name != null) return name
                }
            } catch (_: Exception) {
            }
            return ""
        }

    val appVersion: String
        get() {
            try {
                val packageManager = appContext?.packageManager
                // getPackageInfo throws NameNotFoundException for an unknown package. That is
                // caught, and the result is "".
                val packageInfo = packageManager?.getPackageInfo(appContext?.packageName.orEmpty(), 0)
                val versionName = packageInfo?.versionName
                if (versionName != null) return versionName
            } catch (_: PackageManager.NameNotFoundException) {
            }
            return ""
        }

    val buildVersion: String
        get() {
            try {
                val packageManager = appContext?.packageManager
                val packageInfo = packageManager?.getPackageInfo(appContext?.packageName.orEmpty(), 0)
                // Uses longVersionCode from API 28 (P) onward and the deprecated int versionCode
                // below that.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo?.longVersionCode?.toString()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo?.versionCode?.toString()
                }
                if (versionCode != null) return versionCode
            } catch (_: PackageManager.NameNotFoundException) {
            }
            return ""
        }

    val bundleID: String
        get() = appContext?.packageName ?: ""

    val systemVersion: String
        get() = Build.VERSION.RELEASE

    val deviceType: String
        get() = Build.MODEL

    val deviceResolution: String
        get() {
            val displayMetrics = appContext?.resources?.displayMetrics
            if (displayMetrics != null) {
                // Width comes first, for example "1080x2340".
                return "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
            }
            return ""
        }

    val systemName: String
        get() = "Android"

    val deviceBrand: String
        get() = Build.BRAND

    val androidId: String
        get() {
            try {
                val contentResolver = appContext?.contentResolver
                // Any exception from the settings lookup ends in "".
                val value = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                return value ?: ""
            } catch (_: Exception) {
            }
            return ""
        }

    val networkType: String
        get() = fetchNetworkType()

    /**
     * Returns "Unknown" when there is no context, service or capability set, and "No Network" when
     * no network is active. Transports are checked in order, so a network with both Wi-Fi and
     * cellular reports "WiFi".
     */
    private fun fetchNetworkType(): String {
        val context = appContext ?: return "Unknown"
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "Unknown"
        val network = cm.activeNetwork ?: return "No Network"
        val caps = cm.getNetworkCapabilities(network) ?: return "Unknown"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            else -> "Unknown"
        }
    }

    private fun getCurrentLocale(): Locale? {
        val configuration = appContext?.resources?.configuration ?: return null
        // The first entry of the locale list is the user's preferred locale.
        return configuration.locales?.get(0)
    }

    val isRightToLeftLayout: Boolean
        get() {
            val configuration = appContext?.resources?.configuration
            // Before init the configuration is null, so this is false.
            return configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

    val isEuropeanUnion: Boolean
        get() {
            val euCountries = listOf(
                "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
                "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
                "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"
            )
            // Matching is case-insensitive through ROOT uppercasing. An empty country code never
            // matches, so the result is false before init.
            val current = countryCode.uppercase(Locale.ROOT)
            return euCountries.contains(current)
        }
}
