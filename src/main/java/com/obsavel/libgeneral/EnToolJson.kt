/*
 * Converts between objects, JSON text and maps with Gson, and parses JSON text into Gson's tree
 * types. Every conversion builds a fresh Gson with default settings, so no configuration is shared
 * between calls. mapToBean and beanToMap pass through an intermediate JSON string instead of
 * copying fields directly. isJsonObject and isJsonArray wrap toJsonObject and toJsonArray and turn
 * their two declared exceptions into false.
 */
package com.obsavel.libgeneral

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory

/**
 * @Description 用于json变换等
 */
object EnToolJson : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_MATH
    }

    /**
     * ----------------------------------------------------------------
     * bean+json+map进行相互转换
     * ----------------------------------------------------------------
     */

    /**
     * bean to json
     */
    fun beanToJson(obj: Any?): String {
        return Gson().toJson(obj)
    }

    /**
     * json string to bean
     */
    fun <T> jsonToBean(jsonString: String?, cls: Class<T>?): T {
        return Gson().fromJson(jsonString, cls)
    }

    /**
     * map to bean
     */
    fun <T> mapToBean(map: Map<String, Any>, cls: Class<T>?): T {
        // The map is serialized to JSON and read back as cls, so map keys must match the field
        // names Gson uses for cls.
        return Gson().fromJson(Gson().toJson(map), cls)
    }

    /**
     * bean to map
     */
    fun beanToMap(obj: Any?): Map<*, *> {
        // With a raw Map target, Gson builds nested maps, lists, strings, booleans and Doubles, so
        // an int field holding 5 comes back as 5.0.
        return Gson().fromJson(Gson().toJson(obj), Map::class.java) as Map<*, *>
    }

    /**
     * ----------------------------------------------------------------
     * json数据解析api
     * ----------------------------------------------------------------
     */

    /**
     * JsonObject对象
     */
    @Throws(JsonSyntaxException::class, IllegalStateException::class)
    fun toJsonObject(jsonStringObject: String?): JsonObject {
        // Malformed text throws JsonSyntaxException. Valid JSON that is not an object, such as
        // [1], throws IllegalStateException from asJsonObject.
        return JsonParser.parseString(jsonStringObject).asJsonObject
    }

    /**
     * JsonArray 对象
     */
    @Throws(JsonSyntaxException::class, IllegalStateException::class)
    fun toJsonArray(jsonStringArray: String?): JsonArray {
        return JsonParser.parseString(jsonStringArray).asJsonArray
    }

    /**
     * 想返回一个对象，先判断是不是对象
     */
    fun isJsonObject(jsonStringObject: String?): Boolean {
        try {
            val jsonElement = toJsonObject(jsonStringObject)//解析字符串
            // Any input that got past toJsonObject is an object, so this returns true. Arrays,
            // primitives and malformed text end in the catch blocks instead.
            return jsonElement.isJsonObject
        } catch (e: JsonSyntaxException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }

    }

    /**
     * 想返回一个数组，先判断是不是数组
     */
    fun isJsonArray(jsonStringArray: String?): Boolean {
        try {
            val jsonElement = toJsonArray(jsonStringArray)//解析字符串
            return jsonElement.isJsonArray
        } catch (e: JsonSyntaxException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }

    }
}
