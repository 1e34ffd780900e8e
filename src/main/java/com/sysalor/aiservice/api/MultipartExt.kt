/*
 * Helpers for assembling request bodies: one adds a list of parts to an OkHttp multipart builder,
 * and one builds a Gson JsonObject from key-value pairs, matching each value's type.
 */
package com.sysalor.aiservice.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MultipartBody

fun MultipartBody.Builder.addParts(parts: List<MultipartBody.Part>) {
    parts.forEach {
        addPart(it)
    }
}

fun jsonObjectValueOf(vararg pairs: Pair<String, Any?>): JsonObject {
    val jsonObject = JsonObject()
    // Values of any other type, including null, are skipped, so the key is left out instead of
    // being set to JSON null.
    pairs.forEach { (key, value) ->
        when (value) {
            is JsonElement -> jsonObject.add(key, value)
            is String -> jsonObject.addProperty(key, value)
            is Number -> jsonObject.addProperty(key, value)
            is Char -> jsonObject.addProperty(key, value)
            is Boolean -> jsonObject.addProperty(key, value)
        }
    }
    return jsonObject
}
