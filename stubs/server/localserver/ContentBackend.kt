/*
 * Answers the app's content requests with lists generated from content.json in the data directory.
 * handle checks for the Qiniu upload host before anything else, because those multipart bodies are
 * not DESede-encrypted and would fail decryptVs. Every other body is decrypted with the key read
 * from YZDesMgr's private makePrivateKey by reflection, then routed on its last path segment.
 * Material, music, sound and transition lists are built per request and wrapped by ok() with
 * retCode 1 and resource_url. Paging differs by list: materialList treats startId as a 1-based
 * page number, while page treats it as an item offset. Reports, push registrations and upload keys
 * are appended to copy-on-write lists for inspection, and magicut answers form POSTs on its own
 * path.
 */
package localserver

import com.google.gson.JsonObject
import com.jalvomex.editor.slideshow.songs.record.album.network.des.YZDesMgr
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import okhttp3.MultipartReader
import okio.Buffer

/**
 * Content ("YZ") API — material lists, music/sound/transition lists, feedback report, push — with
 * the vs envelope (DESede JSON body, plain JSON answer, retCode 1); magicut themePackage (form
 * POST); and the Qiniu form upload the report uses (host upload.qiniup.com).
 */
object ContentBackend {
    const val PAGE_SIZE = 20
    private val data: JsonObject by lazy { Json.data("content.json") }

    /** Received reports and push data, for inspection. */
    val reports = CopyOnWriteArrayList<Map<String, String>>()
    val pushTokens = CopyOnWriteArrayList<Map<String, String>>()
    val uploads = CopyOnWriteArrayList<String>()

    private val resourceUrl get() = LocalServer.start() + "/files/"

    /** The vs body: DESede (ECB/PKCS5) of the JSON map, keyed the way YZDesMgr keys it. */
    fun decryptVs(body: ByteArray): Map<String, String> {
        val key = YZDesMgr::class.java.getDeclaredMethod("makePrivateKey").apply { isAccessible = true }.invoke(YZDesMgr) as String
        val cipher = Cipher.getInstance("DESede").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "DESede")) }
        return Json.flat(String(cipher.doFinal(body), Charsets.UTF_8))
    }

    fun handle(req: Req): Reply {
        if (req.host == "upload.qiniup.com") return qiniuUpload(req)
        val p = decryptVs(req.body)
        val name = req.path.substringAfterLast('/')
        return when (name) {
            "getTypeMaterialList.html" -> typeMaterialList(p)
            "getMaterialList.html" -> materialList(p)
            "getMusicTypeList.htm" -> ok("musicTypelist" to types("music"))
            "getMusics.htm" -> ok(*page(mediaItems("music", p), p))
            "getSoundTypeList.htm" -> ok("soundTypelist" to types("sound"))
            "getSounds.htm" -> ok(*page(mediaItems("sound", p), p))
            "getTransTypeList.htm" -> ok("transTypelist" to types("transition"))
            "getTranss.htm" -> ok(*page(mediaItems("transition", p), p))
            "getReportTypeList.html" -> ok("data" to data.getAsJsonArray("reportTypes"))
            // Qiniu's SDK refuses a token that is not "<ak>:<sign>:<url-safe base64 of {scope, deadline}>".
            "getUploadToken.html" -> ok("upToken" to "local-${System.nanoTime()}:sign:" + java.util.Base64.getUrlEncoder()
                .encodeToString("{\"scope\":\"report\",\"deadline\":${LocalServer.now() / 1000 + 3600}}".toByteArray()), "keyDirPath" to "report/")
            "reportFeedBackRecord.html" -> {
                if (p["zipUrlKey"].isNullOrEmpty() || p["feedbackType"].isNullOrEmpty()) return Json.reply(mapOf("retCode" to "0", "retMsg" to "missing report"))
                reports.add(p)
                Json.reply(mapOf("retCode" to "1", "retMsg" to "ok"))
            }
            "reportRegistToken.html", "pushDataReport.html", "reportTokenBadgeNumber.html" -> {
                pushTokens.add(p + ("path" to name))
                ok()
            }
            else -> Json.reply(mapOf("retCode" to 0, "retMsg" to "unknown path ${req.path}"))
        }
    }

    private fun ok(vararg fields: Pair<String, Any?>): Reply =
        Json.reply(linkedMapOf<String, Any?>("retCode" to 1, "retMsg" to "success", "resource_url" to resourceUrl).apply { putAll(fields) })

    // ---- materials ----

    private fun materialsOf(type: JsonObject): List<Map<String, Any?>> {
        val spec = type.objs("items")
        val count = if (spec.isNotEmpty()) spec.size else type.int("count")
        return (0 until count).map { i -> material(type, spec.getOrNull(i) ?: JsonObject(), i) }
    }

    private fun material(type: JsonObject, item: JsonObject, i: Int): Map<String, Any?> {
        fun field(n: String) = item.str(n, type.str(n))
        val id = type.int("id") * 1000 + i + 1
        val function = field("function")
        val cover = field("cover").ifEmpty { "cover_red.png" }
        val samples = item.int("samples", type.int("samples"))
        return linkedMapOf(
            "id" to id,
            "material_name" to item.str("name", "${type.str("name")} ${i + 1}"),
            "material_paper" to item.str("prompt", "A short clip for ${type.str("name").lowercase()} ${i + 1}"),
            "material_icon_url" to listOf(mapOf("url" to cover, "w" to 16, "h" to 16)),
            "material_pic_url" to (1..samples).map { mapOf("url" to "${it}_sample_${id}.png", "w" to 16, "h" to 16) },
            "preview_video_url" to listOf(mapOf("url" to "preview_$id.mp4", "w" to 16, "h" to 16)),
            "json_url" to field("json").takeIf { it.isNotEmpty() }?.let { listOf(mapOf("url" to it)) },
            "is_new" to (if (i < 2) 1 else 0), "is_hot" to (if (i % 4 == 1) 1 else 0), "is_pro" to (if (i % 3 == 2) 1 else 0), "is_free" to 0,
            "function" to function,
            "material_type" to field("consumeType"),
            "consumable_type" to field("consumeType"),
            "multi_para" to mapOf("function" to function, "platform" to field("platform"), "consume_type" to field("consumeType"), "material_id" to "$id"),
        )
    }

    private fun typeMaterialList(p: Map<String, String>): Reply {
        val list = data.objs("types").filter { it.str("localType") == p["localType"] }.map { t ->
            val items = materialsOf(t)
            linkedMapOf(
                "id" to t.int("id"), "name" to t.str("name"), "local_type" to t.str("localType"), "material_type" to "template",
                "nextStartId" to (if (items.size > PAGE_SIZE) 2 else 0),
                "materiallist" to items.take(PAGE_SIZE),
            )
        }
        return ok("typeList" to list)
    }

    /** By localType: every item of those types; by typeId: page startId (1-based) of PAGE_SIZE items. */
    private fun materialList(p: Map<String, String>): Reply {
        val typeId = p["typeId"]?.toIntOrNull()
        if (typeId == null) {
            val items = data.objs("types").filter { it.str("localType") == p["localType"] }.flatMap { materialsOf(it) }
            return ok("nextStartId" to 0, "materiallist" to items)
        }
        val items = data.objs("types").filter { it.int("id") == typeId }.flatMap { materialsOf(it) }
        val pageNo = (p["startId"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageItems = items.drop((pageNo - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return ok("nextStartId" to (if (pageNo * PAGE_SIZE < items.size) pageNo + 1 else 0), "materiallist" to pageItems)
    }

    // ---- music / sound / transition ----

    private fun types(kind: String) = data.getAsJsonObject(kind).objs("types").map {
        mapOf("id" to it.int("id"), "name" to it.str("name"), "icon_url" to resourceUrl + "cover_blue.png")
    }

    private fun mediaItems(kind: String, p: Map<String, String>): List<Map<String, Any?>> {
        val cfg = data.getAsJsonObject(kind)
        val all = p["isAllData"] == "1" || p["typeId"] == "0"
        return cfg.objs("types").filter { all || it.int("id").toString() == p["typeId"] }.flatMap { t ->
            (1..cfg.int("perType")).map { i ->
                val id = t.int("id") * 100 + i
                val name = "${t.str("name")} ${kind.replaceFirstChar { it.uppercase() }} $i"
                when (kind) {
                    "music" -> mapOf("id" to id, "material_name" to name, "material_author" to "Local Server",
                        "material_thumbnail" to resourceUrl + "cover_green.png", "material_pic" to resourceUrl + "music_$id.mp3", "material_timeLength" to "00:08")   // data/media/music.mp3
                    "sound" -> mapOf("id" to id, "material_name" to name, "icon_url" to resourceUrl + "cover_blue.png",
                        "material_pic" to resourceUrl + "sound_$id.mp3", "down_zip_url" to resourceUrl + "sound_ding.zip", "duration" to 1)
                    else -> mapOf("id" to id, "material_name" to name, "material_thumbnail" to resourceUrl + "cover_red.png",
                        "down_zip_url" to resourceUrl + "transition_fade.zip", "ver_code" to 1)
                }
            }
        }
    }

    /** startId is an offset; nextStartId the offset after this page (the list ends with an empty page). */
    private fun page(items: List<Map<String, Any?>>, p: Map<String, String>): Array<Pair<String, Any?>> {
        val start = (p["startId"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val pageItems = items.drop(start).take(PAGE_SIZE)
        return arrayOf("nextStartId" to start + pageItems.size, "materiallist" to pageItems)
    }

    // ---- magicut (form POST) ----

    fun magicut(req: Req): Reply {
        val p = Req.parseForm(String(req.body, Charsets.UTF_8))
        if (!req.path.endsWith("/themePackage") || p["type"] != "android_Points_rules") {
            return Json.reply(mapOf("retCode" to 0, "data" to null))
        }
        val themes = data.objs("pointsRules").map { mapOf("themeDescription" to it.str("text"), "themeDescription2" to it.str("color")) }
        return Json.reply(mapOf("retCode" to 1, "data" to mapOf("totalSize" to 1, "size" to 1, "themePackageList" to listOf(mapOf("themeList" to themes)))))
    }

    // ---- Qiniu form upload (multipart: token, key, file) ----

    private fun qiniuUpload(req: Req): Reply {
        val boundary = req.contentType.substringAfter("boundary=", "").trim('"')
        var key = ""
        var token = ""
        var size = 0L
        MultipartReader(Buffer().write(req.body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]?.substringAfter("name=\"")?.substringBefore('"')
                val bytes = part.body.readByteArray()
                when (name) {
                    "key" -> key = String(bytes)
                    "token" -> token = String(bytes)
                    "file" -> size = bytes.size.toLong()
                }
            }
        }
        // Any token that starts with "local-" is accepted, and the hash is "local" plus the byte
        // count. Qiniu's upload server instead checks the token's signature and answers with the
        // file's content hash.
        if (!token.startsWith("local-") || size == 0L) return Json.reply(mapOf("error" to "bad token or empty file"), 401)
        uploads.add(key)
        return Json.reply(mapOf("key" to key, "hash" to "local$size"))
    }
}
