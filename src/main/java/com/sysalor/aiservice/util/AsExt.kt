/*
 * Top-level helpers that send events and property maps to AIServiceLib.analytics, build a Gson
 * JsonObject from mixed-type pairs, add a list of multipart parts in one call, and write
 * debug-only logs. The analytics and log helpers read AIServiceLib state on each call, so nothing
 * is sent while analytics is null and nothing is printed while isDebug is false.
 */
package com.sysalor.aiservice.util

import android.util.Log
import com.sysalor.aiservice.AIServiceLib
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import org.json.JSONObject

fun analysis(events: String?) {
    events?.let {
        AIServiceLib.analytics?.analysis(AIServiceLib.context, it)
    }
}

fun ssAnalysis(events: String, property: Map<String, Any?>?) {
    // The map goes through Gson to a JSON string and then into an org.json JSONObject. If the map
    // is null or conversion throws, json stays null.
    var json: JSONObject? = null
    if (property != null) {
        try {
            json = JSONObject(Gson().toJson(property))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A null json means the event is dropped, not sent without properties.
    json?.let {
        AIServiceLib.analytics?.ssAnalysis(AIServiceLib.context, events, it)
    }
}

fun MultipartBody.Builder.addParts(parts: List<MultipartBody.Part>) {
    for (part in parts) {
        addPart(part)
    }
}

fun jsonObjectValueOf(vararg pairs: Pair<String, Any>): JsonObject {
    val jsonObject = JsonObject()
    for ((name, value) in pairs) {
        // Values of any other type, such as a List or a custom object, match no branch and are
        // silently left out of the result.
        when (value) {
            is JsonElement -> jsonObject.add(name, value)
            is String -> jsonObject.addProperty(name, value)
            is Number -> jsonObject.addProperty(name, value)
            is Char -> jsonObject.addProperty(name, value)
            is Boolean -> jsonObject.addProperty(name, value)
        }
    }
    return jsonObject
}

fun log(msg: String) = log("AiService", msg)

/**
 * This function and log(tag, msg) both compile to a static log(String, String) on the JVM, so this
 * one needs a different JVM name; the receiver string becomes the tag.
 */
@JvmName("logAs")
fun String.log(msg: String) = log(this, msg)

fun log(tag: String = "AiService", msg: String) {
    if (AIServiceLib.isDebug) {
        Log.e(tag, msg)
    }
}
