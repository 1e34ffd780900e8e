package localserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object Json {
    val gson = GsonBuilder().disableHtmlEscaping().create()

    fun reply(value: Any?, status: Int = 200): Reply = Reply(status, gson.toJson(value).toByteArray())

    /** A data file of stubs/server/data as a JSON object. */
    fun data(name: String): JsonObject = JsonParser.parseString(File(LocalServer.dataDir, name).readText()).asJsonObject

    /** A flat JSON object (the encrypted request bodies) as a string map. */
    fun flat(text: String): Map<String, String> =
        JsonParser.parseString(text).asJsonObject.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
}

fun JsonObject.str(name: String, default: String = ""): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: default
fun JsonObject.int(name: String, default: Int = 0): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: default
fun JsonObject.objs(name: String): List<JsonObject> = getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()
