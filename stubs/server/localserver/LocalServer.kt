// Stand-in for the app's unreachable backends (content/YZ, points, billing, AI, push, magicut): one
// local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 at a free port, state in memory.
// Every base URL of the app maps to <app.backend>/<original host>/<original path> (ServerSetting).
package localserver

import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.Executors

object LocalServer {
    private var server: HttpServer? = null
    private var baseUrl: String? = null

    /** RSA pair made at start; the public half goes to the app as `app.backend.aiPublicKey`. */
    lateinit var keyPair: KeyPair
        private set

    /** The materials and placeholder media it ships (stubs/server/data), or `app.backend.data`. */
    val dataDir: File
        get() = File(System.getProperty("app.backend.data") ?: File(System.getProperty("user.dir"), "stubs/server/data").path)

    /** Starts the server once (later calls return the same URL) and sets `app.backend`. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        baseUrl?.let { publish(it); return it }
        keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-server").apply { isDaemon = true } }
        s.start()
        server = s
        val url = "http://127.0.0.1:${s.address.port}"
        baseUrl = url
        publish(url)
        return url
    }

    private fun publish(url: String) {
        System.setProperty(ServerSetting.PROPERTY, url)
        System.setProperty(ServerSetting.AI_PUBLIC_KEY_PROPERTY, Base64.getEncoder().encodeToString(keyPair.public.encoded))
    }

    /** Added to the server's clock (the points day, sign-in streaks): lets a run step into the next day. */
    @Volatile
    var clockOffsetMillis = 0L

    fun now(): Long = System.currentTimeMillis() + clockOffsetMillis

    /** URL of a file it serves from data/media. */
    fun fileUrl(name: String): String = "${start()}/files/$name"

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex)
            route(req)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "{\"retCode\":0,\"retMsg\":\"${e.javaClass.simpleName}\"}".toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.responseHeaders.add("X-Reqid", "local-" + System.nanoTime())
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    private fun route(req: Req): Reply {
        val p = req.path
        return when {
            req.host == "files" -> Files.serve(p.removePrefix("/"))
            p.startsWith("/v5/") -> AiBackend.handle(req)
            p.startsWith("/appMagicCutApi/") -> ContentBackend.magicut(req)
            "points" in req.host || p.contains("/point/") -> PointsBackend.handle(req)
            "billing" in req.host -> PointsBackend.billing(req)
            else -> ContentBackend.handle(req)
        }
    }
}

/** One request: the original host is the first path segment. */
class Req(val ex: HttpExchange) {
    val host: String
    val path: String
    val query: Map<String, String>
    val body: ByteArray = ex.requestBody.readBytes()
    val contentType: String = ex.requestHeaders.getFirst("Content-Type") ?: ""

    init {
        val raw = ex.requestURI.rawPath.removePrefix("/")
        host = raw.substringBefore('/')
        path = "/" + raw.substringAfter('/', "")
        query = parseForm(ex.requestURI.rawQuery ?: "")
    }

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    companion object {
        fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}

class Reply(val status: Int, val body: ByteArray, val type: String = "application/json;charset=UTF-8")

object Files {
    fun serve(name: String): Reply {
        // Any other name serves the placeholder of its kind (results, previews, samples are named after their request).
        val media = File(LocalServer.dataDir, "media")
        val named = File(media, name.substringAfterLast('/'))
        val f = if (named.isFile) named else when (named.extension) {
            "mp4" -> File(media, "placeholder.mp4"); "mp3" -> File(media, if (named.name.startsWith("music_")) "music.mp3" else "placeholder.mp3")
            "png", "jpg", "webp" -> File(media, "sample_face.png"); else -> named
        }
        if (!f.isFile) return Reply(404, ByteArray(0))
        val type = when (f.extension) {
            "mp4" -> "video/mp4"; "mp3" -> "audio/mpeg"; "png" -> "image/png"; "jpg" -> "image/jpeg"
            "zip" -> "application/zip"; "json" -> "application/json"; else -> "application/octet-stream"
        }
        return Reply(200, f.readBytes(), type)
    }
}
