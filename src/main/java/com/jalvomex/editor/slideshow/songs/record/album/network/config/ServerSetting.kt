/*
 * Redirects the code's base URLs and the AI public key through JVM system properties. The
 * properties are read again on every call, so a change made while the app runs applies to the next
 * URL that is built.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.config

/**
 * The one place that reads the server setting: the JVM system property `app.backend`
 * (e.g. `http://127.0.0.1:PORT`). When it is unset every base URL stays the code's own host.
 * When set, `https://host/path` becomes `<app.backend>/host/path`, so the server sees the host as
 * the first path segment. `app.backend.aiPublicKey` replaces the AI service's RSA public key.
 */
object ServerSetting {
    const val PROPERTY = "app.backend"
    const val AI_PUBLIC_KEY_PROPERTY = "app.backend.aiPublicKey"

    val backend: String?
        get() = System.getProperty(PROPERTY)?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun url(codeUrl: String): String {
        val server = backend ?: return codeUrl
        return server + "/" + codeUrl.substringAfter("://")
    }

    @JvmStatic
    fun aiPublicKey(codeKey: String): String = System.getProperty(AI_PUBLIC_KEY_PROPERTY) ?: codeKey
}
