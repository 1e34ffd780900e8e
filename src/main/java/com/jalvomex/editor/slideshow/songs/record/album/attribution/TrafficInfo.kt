/*
 * Holds a traffic type and id, and serializes them as a JSON array with one object, e.g.
 * [{"type":"a","id":"b"}].
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TrafficInfo(
    val type: String,
    val id: String,
) {
    @Throws(JSONException::class)
    fun toJson(): String {
        return JSONArray()
            .put(
                JSONObject()
                    .put("type", type)
                    .put("id", id)
            )
            .toString()
    }
}
