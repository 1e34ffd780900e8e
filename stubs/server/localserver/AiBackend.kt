package localserver

import com.sysalor.aiservice.util.Md5Util
import com.sysalor.aiservice.util.RSAUtil
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MultipartReader
import okio.Buffer

/**
 * AI API: `v5/<fn>` multipart submits (public fields, RSA `decrypt` of the signed JSON, MD5 `sign`,
 * function parts); checks the sign, charges the point id by the consume config (refusing with
 * 1402–1407), answers a task key; `v5/downLoad/{key}` answers 409 for the first RUNNING_POLLS polls,
 * then the result: a placeholder media file named after the request, or text derived from the input.
 * The answer envelope is {code, currentTime, data (a string), message, success, other, process}.
 */
object AiBackend {
    /** Polls answered 409 ("running") before a task is done. */
    @Volatile
    var runningPolls = 2

    class Task(val fn: String, val result: String) {
        var polls = 0
    }

    /** Accepted submits: function, decrypted fields and plain parts, for inspection. */
    class Submit(val fn: String, val signed: Map<String, String>, val parts: Map<String, String>, val files: Map<String, Int>)

    val tasks = ConcurrentHashMap<String, Task>()
    val submits = java.util.concurrent.CopyOnWriteArrayList<Submit>()
    private val counter = AtomicInteger()

    private fun answer(code: Int, data: String? = null, message: String = if (code == 0) "success" else "error $code", process: Int = -1) =
        Json.reply(mapOf("code" to code, "currentTime" to LocalServer.now(), "data" to data, "message" to message,
            "success" to (code == 0), "other" to null, "process" to process))

    fun handle(req: Req): Reply {
        val fn = req.path.removePrefix("/v5/")
        if (fn.startsWith("downLoad/")) return poll(fn.removePrefix("downLoad/"))
        if (fn == "getUuid") return answer(0, "U" + Md5Util.encoderByMd5(String(req.body)).take(16))
        val (parts, files) = parse(req)
        val signed = try {
            val plain = RSAUtil.decryptData(Base64.getDecoder().decode(parts["decrypt"] ?: ""), LocalServer.keyPair.private)
            Json.flat(String(plain, Charsets.UTF_8))
        } catch (e: Exception) {
            return answer(403, message = "decrypt refused")
        }
        if (parts["sign"] != Md5Util.encoderByMd5((signed["pkgName"] ?: "") + (signed["appTime"] ?: ""))) return answer(403, message = "sign refused")
        if (parts["appVersion"].isNullOrEmpty()) return answer(1407, message = "app version not supported")
        val result = resultFor(fn, signed, parts, files) ?: return answer(7100, message = "missing parameters for $fn")
        synchronized(PointsBackend) {
            val pointId = signed["pointId"] ?: ""
            if (pointId.isEmpty()) return answer(1405, message = "points system missing")
            val account = PointsBackend.accounts[pointId] ?: return answer(1404, message = "points user not exist")
            val code = PointsBackend.charge(account, signed["consumeType"] ?: "")
            if (code != 0) return answer(code, message = "points refused").also { println("ai-server: $fn refused: $code") }
        }
        submits.add(Submit(fn, signed, parts - "decrypt" - "sign", files))
        println("ai-server: $fn ${parts["content"] ?: signed["songDescription"] ?: signed["prompt"] ?: ""} ${files.keys}")
        val key = "K%05d".format(counter.incrementAndGet())
        tasks[key] = Task(fn, result.replace("{key}", key))
        return answer(0, key)
    }

    private fun poll(key: String): Reply {
        val task = tasks[key] ?: return answer(71011, message = "no such task")
        synchronized(task) { task.polls++ }
        if (task.polls <= runningPolls) return answer(409, message = "running", process = task.polls * 100 / (runningPolls + 1))
        return answer(0, task.result, process = 100)
    }

    /** Text parts, and file parts as name → size. */
    private fun parse(req: Req): Pair<Map<String, String>, Map<String, Int>> {
        if (!req.contentType.startsWith("multipart/")) return Req.parseForm(String(req.body, Charsets.UTF_8)) to emptyMap()
        val parts = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Int>()
        val boundary = req.contentType.substringAfter("boundary=", "").trim('"')
        MultipartReader(Buffer().write(req.body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = disposition.substringAfter("name=\"").substringBefore('"')
                val bytes = part.body.readByteArray()
                if ("filename=" in disposition) files[name] = (files[name] ?: 0) + bytes.size else parts[name] = String(bytes, Charsets.UTF_8)
            }
        }
        return parts to files
    }

    private fun slug(text: String, fn: String) =
        text.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').take(24).trim('-').ifEmpty { fn }

    /** The result the task will give ("{key}" becomes the task key), or null when the request lacks its input. */
    private fun resultFor(fn: String, s: Map<String, String>, parts: Map<String, String>, files: Map<String, Int>): String? {
        val files0 = LocalServer.start() + "/files/ai/"
        return when (fn) {
            "texttomusic" -> {
                val description = s["songDescription"]?.takeIf { it.isNotBlank() } ?: return null
                val title = (s["songStyle"]?.takeIf { it.isNotBlank() } ?: description).take(40)
                val name = "${slug(title, fn)}-{key}"
                Json.gson.toJson(mapOf("musicUrl" to "$files0$name.mp3", "musicUrlAlt" to "$files0$name-alt.mp3",
                    "musicTitle" to title, "musicImage" to "$files0$name.png"))
            }
            "texttolyrics" -> Json.gson.toJson(mapOf("text" to lyrics(s["prompt"]?.takeIf { it.isNotBlank() } ?: return null)))
            "translation" -> {
                val content = parts["content"]?.takeIf { it.isNotBlank() } ?: return null
                // The marker goes last: a leading "[" would read as a JSON array of URLs on the client.
                "$content [${s["source"] ?: parts["source"]}→${s["target"] ?: parts["target"]}]"
            }
            "videocreate" -> {
                val prompt = runCatching { Json.flat(parts["content"] ?: "")["prompt"] }.getOrNull() ?: ""
                if (prompt.isBlank() && s["imagefile"] == null && s["images"] == null && files.isEmpty()) return null
                "$files0${slug(prompt.removePrefix("HD."), fn)}-{key}.mp4"
            }
            "videofaceswap" -> {
                if (s["modelfile"].isNullOrEmpty() || (s["imagefile"].isNullOrEmpty() && files.isEmpty())) return null
                "${files0}faceswap-${slug(s["modelfile"] ?: "", fn)}-{key}.mp4"
            }
            else -> null
        }
    }

    /** Lyrics built from the prompt's words: a verse with the prompt and a chorus of its key words. */
    private fun lyrics(prompt: String): String {
        val words = prompt.split(Regex("\\s+")).filter { it.isNotBlank() }
        val hook = words.takeLast(3).joinToString(" ")
        return "[Verse]\n${prompt.trim()}\n${words.reversed().joinToString(" ")}\n[Chorus]\n$hook, $hook\nOh, ${words.first()}"
    }
}
