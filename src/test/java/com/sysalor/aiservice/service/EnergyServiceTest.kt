/*
 * Robolectric tests that run EnergyService against an in-process LocalServer with fake AI and
 * points backends. They check charging, refusal when the balance is low, polling and download of
 * the result, and the multipart fields that are sent. Before each test, setUp starts the server
 * and initializes AIServiceLib and PointsLib, and the account id that PointsLib returns goes into
 * every AiServiceConfig. Balances are read back through PointsApi. AiBackend and PointsBackend
 * expose the server's recorded tasks, submits and accounts for direct checks.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.energy.ImageToVideo5MultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.TextToVideoExtendMultipartImpl
import com.sysalor.aiservice.util.RSAUtil
import com.sysalor.points.PointsLib
import com.sysalor.points.api.PointsApi
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.Json
import localserver.LocalServer
import localserver.PointsBackend
import okhttp3.MultipartBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EnergyServiceTest {
    private lateinit var pointId: String

    @Before
    fun setUp() = runBlocking {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Bucket upload is disabled here. The local-image test relies on such images then being
        // sent as file parts.
        AIServiceLib.init(app, "29", "https://ai.videoapp.example/", ServiceConfigs.RELEASE_API_PUBLIC_SIGN, "GooglePlay", isBucketEnable = false)
        pointId = PointsLib.init(app, uuId = "test-uuid")!!
    }

    /**
     * Reads pointNumber from the balance JSON. The !! makes a missing response fail the test at
     * once.
     */
    private fun balance() = runBlocking { JSONObject(PointsApi.getPointsBalance()!!).getInt("pointNumber") }

    private suspend fun textToVideo(prompt: String) = EnergyService.videoCreate(
        contentJson = """{"prompt":"HD.$prompt","aspect_ratio":"9:16"}""",
        aiServiceConfig = AiServiceConfig(timeout = 30_000L, pointId = pointId, consumeType = "texttovideonew_aiqi"),
    )

    @Test
    fun aTextToVideoJobIsChargedPolledAndDownloaded() = runBlocking {
        PointsApi.reportPurchase("GPA.ai.1", "iap.filmix.9.99.point", "1700000000000", "token", 1, "pseudo")
        // The purchase report brings the account to 170. The drop to 140 at the end means this job
        // was charged 30.
        assertEquals(170, balance())
        val result = textToVideo("A cat surfing a wave")
        assertEquals(ErrorCode.SUCCESS, result.errorCode)
        val file = File(result.contentPath)
        assertTrue(file.isFile && file.length() > 0)
        assertTrue(file.name, file.name.startsWith("a-cat-surfing-a-wave-K"))
        // At least one task was polled more times than the backend's running-phase count. This
        // shows the client kept polling past the polls in which the task was still reported as
        // running.
        assertTrue(AiBackend.tasks.values.maxBy { it.polls }.polls > AiBackend.runningPolls)
        assertEquals(140, balance())
    }

    @Test
    fun aJobIsRefusedWhenPointsAreShort() = runBlocking {
        val tasks = AiBackend.tasks.size
        val result = textToVideo("A paper boat")
        assertEquals(ErrorCode.INSUFFICIENT_POINTS, result.errorCode)
        // An unchanged task count shows that the refusal happens before anything is submitted, and
        // the balance stays at 20.
        assertEquals(tasks, AiBackend.tasks.size)
        assertEquals(20, balance())
    }

    @Test
    fun lyricsAndTranslationAreDerivedFromTheInput() = runBlocking {
        val config = { type: String -> AiServiceConfig(timeout = 30_000L, pointId = pointId, consumeType = type) }
        val lyrics = EnergyService.textToLyrics("summer rain on the roof", config("Lyrics_expansion"))
        assertEquals(ErrorCode.SUCCESS, lyrics.errorCode)
        assertTrue(JSONObject(lyrics.data).getString("text").contains("summer rain on the roof"))
        val translated = EnergyService.translate("你好", "zh", "en", config("translate"))
        assertEquals("你好 [zh→en]", translated.data)
        // The refusal test shows 20 points left untouched, so 18 here means the lyrics and
        // translation calls cost 2 together.
        assertEquals(18, balance())
    }

    private fun photo() = File(RuntimeEnvironment.getApplication().cacheDir, "local.jpg").apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.path

    /**
     * Finds the first part whose Content-Disposition names the field and returns its body as UTF-8
     * text. A missing field makes first throw.
     */
    private fun List<MultipartBody.Part>.text(name: String) =
        Buffer().also { out -> first { it.headers!!["Content-Disposition"]!!.contains("name=\"$name\"") }.body.writeTo(out) }.readUtf8()

    /**
     * The decrypt part holds Base64 text of RSA-encrypted JSON. Decrypting it with the local
     * server's private key and flattening the JSON gives the signed fields as a map.
     */
    private fun List<MultipartBody.Part>.signed() =
        Json.flat(String(RSAUtil.decryptData(Base64.getDecoder().decode(text("decrypt")), LocalServer.keyPair.private), Charsets.UTF_8))

    /** A local image whose bucket upload fails goes as a file part; the remote links beside it must still be sent. */
    @Test
    fun remoteImagesAreKeptWhenALocalUploadFails() = runBlocking {
        // Sets the account balance directly, so the job can be charged without a purchase.
        PointsBackend.accounts[pointId]!!.balance = 100
        val remote = "https://cdn.example.test/a.jpg"
        val config = AiServiceConfig(timeout = 30_000L, pointId = pointId, consumeType = "texttovideonew_aiqi")
        val result = EnergyService.videoCreate(files = listOf(remote, photo()), contentJson = """{"prompt":"HD.Two friends"}""", aiServiceConfig = config)
        assertEquals(ErrorCode.SUCCESS, result.errorCode)
        val submit = AiBackend.submits.last()
        // Only the remote link appears in the signed images list, while the local photo arrives as
        // a non-empty file part.
        assertEquals("[\"$remote\"]", submit.signed["images"])
        assertTrue(submit.files["images"]!! > 0)
        // Building the parts directly repeats the images check without going through the server.
        val parts = ImageToVideo5MultipartImpl(listOf(remote, photo()), 0f, 0f, "", 0, config, null, null).getMultipartBodyParts()
        assertEquals("[\"$remote\"]", parts.signed()["images"])
    }

    @Test
    fun anExtendWithoutStyleStillNamesItsVideo() = runBlocking {
        // The first argument is empty, yet the content JSON must still carry the video id.
        val parts = TextToVideoExtendMultipartImpl("", "v42", "kling", AiServiceConfig(pointId = pointId)).getMultipartBodyParts()
        assertEquals("v42", JSONObject(parts.text("content")).getString("video_id"))
    }
}
