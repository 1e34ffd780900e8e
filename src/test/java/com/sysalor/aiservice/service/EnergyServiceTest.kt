/*
 * Runs the AI service library against LocalServer, a local backend whose points and task state the
 * tests read through PointsApi and AiBackend. setUp starts the server and initialises both
 * libraries before each test. It keeps the point id that every request's AiServiceConfig carries.
 * Each test starts at 20 points: a purchase brings this to 170, one text-to-video job takes 30,
 * and lyrics plus translation take 2.
 */
package com.sysalor.aiservice.service

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.points.PointsLib
import com.sysalor.points.api.PointsApi
import java.io.File
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.LocalServer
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
        AIServiceLib.init(app, "29", "https://ai.videoapp.example/", ServiceConfigs.RELEASE_API_PUBLIC_SIGN, "GooglePlay", isBucketEnable = false)
        // init returns the point id, and the !! fails setUp if none comes back.
        pointId = PointsLib.init(app, uuId = "test-uuid")!!
    }

    private fun balance() = runBlocking { JSONObject(PointsApi.getPointsBalance()!!).getInt("pointNumber") }

    /**
     * The prompt goes in a JSON body with an "HD." prefix and a 9:16 aspect ratio, with up to 30 s
     * allowed for the call.
     */
    private suspend fun textToVideo(prompt: String) = EnergyService.videoCreate(
        contentJson = """{"prompt":"HD.$prompt","aspect_ratio":"9:16"}""",
        aiServiceConfig = AiServiceConfig(timeout = 30_000L, pointId = pointId, consumeType = "texttovideonew_aiqi"),
    )

    @Test
    fun aTextToVideoJobIsChargedPolledAndDownloaded() = runBlocking {
        PointsApi.reportPurchase("GPA.ai.1", "iap.filmix.9.99.point", "1700000000000", "token", 1, "pseudo")
        assertEquals(170, balance())
        val result = textToVideo("A cat surfing a wave")
        assertEquals(ErrorCode.SUCCESS, result.errorCode)
        val file = File(result.contentPath)
        assertTrue(file.isFile && file.length() > 0)
        // The file name is built from the prompt, lower-cased with hyphens for spaces. The check
        // leaves open everything after the K.
        assertTrue(file.name, file.name.startsWith("a-cat-surfing-a-wave-K"))
        // This passes only if the service polled its task more than runningPolls times before
        // downloading.
        assertTrue(AiBackend.tasks.values.maxBy { it.polls }.polls > AiBackend.runningPolls)
        // 170 - 140 = 30: the job was charged once, however many polls it took.
        assertEquals(140, balance())
    }

    @Test
    fun aJobIsRefusedWhenPointsAreShort() = runBlocking {
        val tasks = AiBackend.tasks.size
        val result = textToVideo("A paper boat")
        assertEquals(ErrorCode.INSUFFICIENT_POINTS, result.errorCode)
        // At 20 points the job is refused before a task is created, so the backend's task count
        // stays where it was.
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
        // The backend's translation echoes the text and the language pair, compared exactly.
        assertEquals("你好 [zh→en]", translated.data)
        // 20 - 18 = 2 for the two calls together.
        assertEquals(18, balance())
    }
}
