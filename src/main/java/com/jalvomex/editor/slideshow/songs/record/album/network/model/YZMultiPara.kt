/*
 * Holds optional string parameters that Gson parses from JSON, each bound to a snake_case key
 * through @SerializedName. Every value, including number-like ones such as clip_num and pip_time,
 * stays a String.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor that Gson can
 * use, and missing keys stay null. The platform field also reads platFormId, consume_type also
 * reads consumeType, and function uses its own name as its key.
 */
data class YZMultiPara(
    @SerializedName("keying_type")
    val keyingType: String? = null,
    @SerializedName("face_change_type")
    val faceChangeType: String? = null,
    @SerializedName("material_in_id")
    val materialInId: String? = null,
    @SerializedName("pip_time")
    val pipTime: String? = null,
    @SerializedName("music_type")
    val musicType: String? = null,
    @SerializedName("activity_id")
    val activityId: String? = null,
    @SerializedName("face_id")
    val faceId: String? = null,
    @SerializedName("material_id")
    val materialId: String? = null,
    @SerializedName("clip_str")
    val clipStr: String? = null,
    @SerializedName("clip_type")
    val clipType: String? = null,
    @SerializedName("clip_num")
    val clipNum: String? = null,
    @SerializedName(value = "platform", alternate = ["platFormId"])
    val platform: String? = null,
    val function: String? = null,
    @SerializedName(value = "consume_type", alternate = ["consumeType"])
    val consumeType: String? = null,
    @SerializedName("event_name")
    val eventName: String? = null,
    @SerializedName("discount_Icon")
    val discountIcon: String? = null,
    @SerializedName("process_time_icon")
    val processTimeIcon: String? = null,
    @SerializedName("audio_icon")
    val audioIcon: String? = null,
    @SerializedName("hd_icon")
    val hdIcon: String? = null
) {
}
